/*
 * Clears level 1 with four quick taps and checks the saved results: level 2 unlocked, a rating of
 * 3, and the awards earned. Zeroing and reloading proves each one was written to the save. From
 * the awards screen it starts level 2, where a cross then a T score 30 and 20 and relink row 1. A
 * miss costs time and counts in Counters, and a time-out ends in results showing 100 s, with one
 * more failure counted and the level count unchanged.
 */
package com.ly.a12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ly.a12.display.AchievementScreen;
import com.ly.a12.display.GameOverScreen;
import com.ly.a12.display.MainGameScreen;
import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.game.Counters;
import com.ly.a12.game.HonorScores;
import com.ly.a12.game.Node;
import com.ly.a12.game.SaveManager;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;
import com.obvetor.framework.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Jobs 9, 16, 17 and 18: level 1 cleared with a combo, the results and awards saved, level 2 from
 * the awards screen scoring 30 and 20, a miss, the time warning, and a time-out ending in the results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class PlayTest {
    @Test
    public void levelsAreClearedScoredSavedAndFailed() {
        Host host = Screens.startToMenu(false);
        MainGameScreen game = Screens.openFirstLevel(host, false);
        assertFalse(MainGameScreen.guideMode);
        // These four taps hit level 1's four targets in the same order as the guide, followed by
        // the fourth target at (4, 4).
        Screens.tapCell(host, game, 5, 1);
        Screens.tapCell(host, game, 0, 4);
        Screens.tapCell(host, game, 1, 3);
        Screens.tapCell(host, game, 4, 4);
        assertTrue(host.waitFor(() -> MainGameScreen.levelFinished, 3000));
        assertTrue("quick hits add their combo", (Integer) Screens.field(game, "scoreTotal") > 40);

        assertTrue(host.waitFor(() -> Screens.current() instanceof GameOverScreen && !Screens.current().active, 15000));
        GameOverScreen results = (GameOverScreen) Screens.current();
        int[][] grid = ModeSelectScreen.levelProgress.grid;
        // sizes[0] counts cleared levels, grid[1][0] unlocks level 2, and the rating of 3 for
        // level 1 is also written to grid[1001][15].
        assertEquals(1, ModeSelectScreen.levelProgress.sizes[0]);
        assertEquals(1, grid[1][0]);
        assertEquals("four taps for four targets, quickly", 3, grid[0][5]);
        assertEquals(grid[0][5], grid[1001][15]);
        List<?> awards = (List<?>) Screens.field(results, "unlockedAwards");
        assertFalse(awards.isEmpty());
        // Award 0 is earned exactly when maxCombo reached 3, and award 1 is never earned by this
        // clear.
        assertEquals(MainGameScreen.maxCombo >= 3, awards.contains(0));
        assertFalse(awards.contains(1));
        int award = (Integer) awards.get(0);
        assertEquals(1, HonorScores.values[award]);

        // Zeroes both values and reloads "LEVEL" and "HONER" from the save, so the asserts can
        // only pass if the results screen saved them.
        grid[1][0] = 0;
        HonorScores.values[award] = 0;
        SaveManager.load("LEVEL");
        SaveManager.load("HONER");
        assertEquals(1, ModeSelectScreen.levelProgress.grid[1][0]);
        assertEquals(1, HonorScores.values[award]);

        host.idle(6000);
        host.tap(440, 360);
        assertTrue(host.waitFor(() -> Screens.current() instanceof AchievementScreen, 10000));
        // The cup sprites are kept before leaving, so the test can check afterwards that leaving
        // the awards screen nulled their bitmaps.
        Sprite[] cups = (Sprite[]) Screens.field(Screens.current(), "cupImages");
        host.idle(500);
        host.tap(280, 430);
        MainGameScreen next = Screens.inPlay(host);
        assertNull("the awards screen frees its cups", cups[0].bitmap);
        // The cross at (1, 1) scores 30; after the 1.2 s wait the T at (4, 1) adds exactly 20, for
        // 50.
        Screens.tapCell(host, next, 1, 1);
        assertTrue(host.waitFor(() -> (Integer) Screens.field(next, "scoreTotal") == 30, 2000));
        host.idle(1200);
        Screens.tapCell(host, next, 4, 1);
        assertTrue(host.waitFor(() -> (Integer) Screens.field(next, "scoreTotal") == 50, 2000));
        Node[][] cells = (Node[][]) Screens.field(next, "cells");
        for (int col = 0; col < 6; col++) {
            // Every cell in columns 0 to 5 of row 1 now has children[3] pointing at cells[6][1],
            // skipping the cleared cells.
            assertSame("row 1 relinked past the cleared cross and T", cells[6][1], cells[col][1].children[3]);
        }
        // A miss increments counters[4] and takes at least timeSecs * 1000 / timeCost off
        // timeLeft; for example, timeSecs 60 and timeCost 20 make that 3000.
        int left = (Integer) Screens.field(next, "timeLeft");
        tapMiss(host, next);
        assertTrue(host.waitFor(() -> Counters.INSTANCE.counters[4] == 1, 2000));
        int second = (Integer) Screens.field(next, "timeSecs") * 1000 / (Integer) Screens.field(next, "timeCost");
        assertTrue(left - (Integer) Screens.field(next, "timeLeft") >= second);

        // A twentieth of the full timeSecs * 1000 is low enough to set timeWarning.
        Screens.setField(next, "timeLeft", (Integer) Screens.field(next, "timeSecs") * 1000 / 20);
        assertTrue(host.waitFor(() -> (Boolean) Screens.field(next, "timeWarning"), 2000));
        int failures = grid[1001][12];
        // 2000 ticks show as 100 s on the results screen, which means 20 ticks per second;
        // timeLeft 0 then fails the level.
        Screens.setField(next, "playTicks", 100 * 20);
        Screens.setField(next, "timeLeft", 0);
        assertTrue(host.waitFor(() -> Screens.current() instanceof GameOverScreen && !Screens.current().active, 15000));
        GameOverScreen failed = (GameOverScreen) Screens.current();
        assertTrue(host.waitFor(() -> !(Boolean) Screens.field(failed, "animating"), 10000));
        // The digits are weighted 600, 60, 10 and 1, so 100 s reads as digits[4]=0, digits[3]=1,
        // digits[2]=4, digits[1]=0, that is 1 min 40 s.
        int[] time = (int[]) Screens.field(failed, "digits");
        assertEquals("100 s counted in steps of 6 ends on 100", 100,
                time[4] * 600 + time[3] * 60 + time[2] * 10 + time[1]);
        assertFalse(MainGameScreen.levelFinished);
        // A failure adds one to grid[1001][12] and leaves the cleared count at 1.
        assertEquals(failures + 1, grid[1001][12]);
        assertEquals(1, ModeSelectScreen.levelProgress.sizes[0]);
    }

    /** Taps an empty cell that no pattern runs through. */
    private static void tapMiss(Host host, MainGameScreen game) {
        // Scans column by column and taps the first cell whose value is at most 0 and whose
        // "col|row" key is not in cellMap; if no cell qualifies it throws, so the test fails
        // instead of tapping a scoring cell.
        Node[][] cells = (Node[][]) Screens.field(game, "cells");
        for (int col = 0; col < cells.length; col++) {
            for (int row = 0; row < cells[col].length; row++) {
                if (cells[col][row].values[0] <= 0 && !game.cellMap.containsKey(col + "|" + row)) {
                    Screens.tapCell(host, game, col, row);
                    return;
                }
            }
        }
        throw new AssertionError("no empty cell without a pattern");
    }
}
