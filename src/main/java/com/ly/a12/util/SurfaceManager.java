/*
 * Supplies one shared SurfaceHolder.Callback whose three methods all call Helper.handleEvent, so
 * creating, resizing or destroying the surface changes nothing here; it also keeps a static paused
 * flag that setPaused writes.
 */
package com.ly.a12.util;

import android.view.SurfaceHolder;

/**
 * The callback of the activity's plain SurfaceView and its pause flag.
 */
public final class SurfaceManager {
    public static boolean paused;

    private static final SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            Helper.handleEvent();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Helper.handleEvent();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Helper.handleEvent();
        }
    };

    /**
     * Every caller gets the same callback instance.
     */
    public static SurfaceHolder.Callback getCallback() {
        return callback;
    }

    public static void setPaused(boolean paused) {
        SurfaceManager.paused = paused;
    }
}
