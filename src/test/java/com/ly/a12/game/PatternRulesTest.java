/*
 * Checks MainGameScreen's cell evaluation and removal on a 5x5 board built by hand. Each case puts
 * four tiles on the column and row through the centre cell, then calls the private evaluateCell
 * and collapseCells by reflection. It checks the code stored in the centre's values[5], its
 * cellMap entry, which tiles became 0 and how many effects were queued.
 */
package com.ly.a12.game;

import static org.junit.Assert.assertEquals;

import com.ly.a12.display.MainGameScreen;
import com.ly.a12.jobs.Screens;
import com.ly.a12.map.MapData;
import com.ly.a12.map.MapWalker;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The 13 patterns of MainGameScreen: the code an empty cell gets from the nearest tiles up, down,
 * left and right, and the tiles a tap on it removes.
 */
public class PatternRulesTest {
    /** {up, down, left, right, code, removed up, down, left, right (1 removed)}. */
    private static final int[][] CASES = {
        {3, 4, 1, 1, 1, 0, 0, 1, 1},
        {1, 1, 3, 4, 2, 1, 1, 0, 0},
        {2, 2, 1, 1, 3, 1, 1, 1, 1},
        {1, 2, 1, 2, 4, 1, 1, 1, 1},
        {1, 2, 2, 1, 5, 1, 1, 1, 1},
        {1, 3, 1, 4, 6, 1, 0, 1, 0},
        {1, 3, 4, 1, 7, 1, 0, 0, 1},
        {3, 1, 1, 4, 8, 0, 1, 1, 0},
        {3, 1, 4, 1, 9, 0, 1, 0, 1},
        {1, 2, 1, 1, 10, 1, 0, 1, 1},
        {2, 1, 1, 1, 11, 0, 1, 1, 1},
        {1, 1, 1, 2, 12, 1, 1, 1, 0},
        {1, 1, 2, 1, 13, 1, 1, 0, 1},
        {1, 2, 3, 4, 0, 0, 0, 0, 0},
    };

    @Test
    public void eachPatternRemovesItsTiles() throws Exception {
        tileAnimations();
        // In the first case the left and right tiles match, 1 and 1, giving code 1 and removing
        // those two; the last case has four different tiles, so its code is 0, no cellMap entry is
        // made and nothing is removed.
        for (int[] c : CASES) {
            MainGameScreen game = new MainGameScreen(0);
            Node[][] cells = board(game);
            // the tiles stand two cells away, so the scan passes the empty cells between
            int[][] sides = {{2, 0}, {2, 4}, {0, 2}, {4, 2}};
            for (int i = 0; i < 4; i++) {
                cells[sides[i][0]][sides[i][1]].values[0] = c[i];
            }
            Node center = cells[2][2];
            call(game, "evaluateCell", center);
            String name = "pattern " + c[4];
            assertEquals(name, c[4], center.values[5]);
            // The centre's cellMap key is its column and row joined by '|'.
            assertEquals(name, c[4] > 0, game.cellMap.containsKey("2|2"));

            call(game, "collapseCells", center);
            for (int i = 0; i < 4; i++) {
                // A removed side must read 0 afterwards, and a kept side its original tile.
                assertEquals(name + " side " + i, c[5 + i] == 1 ? 0 : c[i], cells[sides[i][0]][sides[i][1]].values[0]);
            }
            // One effect per removed tile, so the expected count is the sum of the four removal
            // flags.
            assertEquals(name, c[5] + c[6] + c[7] + c[8], game.effects.size());
        }
    }

    /** The tile animations that a removal starts, on a map of one frame. */
    private static void tileAnimations() throws Exception {
        // MapData is made with Unsafe.allocateInstance, which runs no constructor, and only its
        // sequenceRanges is set, to the single range {0, 0}.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        MapData map = (MapData) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, MapData.class);
        map.sequenceRanges = new int[][] {{0, 0}};
        // Eight MapWalkers sharing that map go into MainGameScreen's static spriteAnims, replacing
        // whatever was there.
        MainGameScreen.spriteAnims = new MapWalker[8];
        for (int i = 0; i < 8; i++) {
            MainGameScreen.spriteAnims[i] = new MapWalker();
            Screens.setField(MainGameScreen.spriteAnims[i], "map", map);
        }
    }

    /** An empty 5x5 board, linked as enter() links it. */
    private static Node[][] board(MainGameScreen game) throws Exception {
        Node[][] cells = new Node[5][5];
        for (int col = 0; col < 5; col++) {
            for (int row = 0; row < 5; row++) {
                cells[col][row] = new Node();
                // values[3] and values[4] hold the column and row; cells are indexed [col][row].
                cells[col][row].values[3] = col;
                cells[col][row].values[4] = row;
            }
        }
        for (int col = 0; col < 5; col++) {
            for (int row = 0; row < 5; row++) {
                Node[] links = cells[col][row].children;
                // Each cell links to the ends of its column and row: children 0 and 1 are the top
                // and bottom of its column, and 2 and 3 are the left and right ends of its row.
                links[0] = cells[col][0];
                links[1] = cells[col][4];
                links[2] = cells[0][row];
                links[3] = cells[4][row];
            }
        }
        Screens.setField(game, "cells", cells);
        Screens.setField(game, "cols", 5);
        Screens.setField(game, "rows", 5);
        game.cellMap = new Hashtable();
        game.effects = new Vector();
        return cells;
    }

    private static void call(Object owner, String name, Node node) throws Exception {
        Method m = MainGameScreen.class.getDeclaredMethod(name, Node.class);
        m.setAccessible(true);
        m.invoke(owner, node);
    }
}
