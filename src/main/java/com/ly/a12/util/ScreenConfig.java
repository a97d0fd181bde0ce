/*
 * Global mutable settings kept in static fields with no accessors or locking; any class reads and
 * writes them directly, so each holds whatever was last assigned.
 */
package com.ly.a12.util;

/**
 * Settings shared by the activity, the views and the screens: the display, the text sizes, the
 * drawing mode and the player's options.
 */
public final class ScreenConfig {
    /** True when the device has OpenGL ES and GameGLView draws. */
    public static boolean useGL;

    public static int baseSize;
    public static int sizeStep;
    public static int smallSize;
    public static int largeSize;
    public static int fontSize;
    public static int lineHeight;
    public static int halfLineHeight;

    public static boolean concussionEnabled;
    public static boolean musicEnabled;
    public static boolean soundEnabled;

    /**
     * The scales start at 1.0F; every other field keeps Java's default of 0, false or null until
     * something assigns it.
     */
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    public static int screenWidth;
    public static int screenHeight;
    public static int surfaceWidth;
    public static int surfaceHeight;
    public static String baseResName;
    public static String screenResName;
}
