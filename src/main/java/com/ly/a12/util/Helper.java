/*
 * Holds one empty static method, so every call to handleEvent has no effect.
 */
package com.ly.a12.util;

/**
 * Called from the surface and key callbacks that the game does not act on.
 */
public final class Helper {
    public static void handleEvent() {
    }
}
