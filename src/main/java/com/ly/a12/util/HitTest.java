/*
 * Point-in-rectangle checks; inBox unpacks a Box into inRect.
 */
package com.ly.a12.util;

/**
 * Hit tests for touches; the left and top edges are inside, the right and bottom ones are not.
 */
public final class HitTest {
    public static boolean inRect(int px, int py, int x, int y, int width, int height) {
        // With x 10 and width 20, px 10 is inside and px 30 is not; a zero or negative size
        // contains no point.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public static boolean inBox(int px, int py, Box box) {
        return inRect(px, py, box.x, box.y, box.width, box.height);
    }
}
