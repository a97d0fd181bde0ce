/*
 * A mutable rectangle whose public fields start at 0; HitTest.inBox reads it.
 */
package com.ly.a12.util;

/**
 * A rectangle: its top left corner and its size.
 */
public final class Box {
    public int x;
    public int y;
    public int width;
    public int height;
}
