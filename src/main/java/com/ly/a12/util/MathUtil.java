/*
 * Gives inclusive random integers from one shared Random.
 */
package com.ly.a12.util;

import java.util.Random;

public final class MathUtil {
    private static final Random generator = new Random();

    /** A random number from min to max, both included. */
    public static int random(int min, int max) {
        // random(1, 6) gets 0 to 5 from nextInt(6) and adds 1; a max below min makes the bound
        // non-positive and nextInt throws.
        return min + generator.nextInt(max - min + 1);
    }
}
