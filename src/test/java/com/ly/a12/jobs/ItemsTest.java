/*
 * Plays level 1 with the guide marked done and uses each item on it. The lightning drag clears
 * tiles and spends a charge, the clock adds time and spends one, and reloading the save proves
 * both counts were written. The shop refuses to sell until Purchase.answerPaid(true), then adds 10
 * clock and 20 lightning charges. Finally, two taps leave one tile with no move, the hint blinks,
 * and a second lightning drag finishes the level.
 */
package com.ly.a12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ly.a12.display.MainGameScreen;
import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.game.Node;
import com.ly.a12.game.SaveManager;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 10, 11, 12 and 22: lightning and the clock spend saved charges; the shop's purchases;
 * lightning blinks when no move is left, and clears the last tile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class ItemsTest {
    @Test
    public void lightningClockAndShop() {
        Host host = Screens.startToMenu(false);
        MainGameScreen game = Screens.openFirstLevel(host, false);
        int[][] grid = ModeSelectScreen.levelProgress.grid;
        Node[][] cells = (Node[][]) Screens.field(game, "cells");
        int cell = (Integer) Screens.field(game, "cellW");
        // Drags from the lightning button to the centre of cell (0, 4), using the same arithmetic
        // as Screens.tapCell.
        host.drag(450, 50, (Integer) Screens.field(game, "boardOriginX") + cell / 2,
                (Integer) Screens.field(game, "boardOriginY") + cell * 4 + cell / 2);
        // The hit empties cells (0,3) and (1,5) but leaves (4,3) at 4, and the lightning count
        // drops from 20 to 19 saved charges (19 * 7 in memory).
        assertTrue(host.waitFor(() -> cells[0][3].values[0] == 0 && cells[1][5].values[0] == 0, 3000));
        assertEquals(4, cells[4][3].values[0]);
        assertEquals(19 * 7, MainGameScreen.lightningLeft);
        assertTrue(host.waitFor(() -> (Integer) Screens.field(game, "scoreTotal") == 30, 3000));

        // Sets timeLeft to half of timeSecs * 1000, the full time that PlayTest's warning check
        // divides by 20, so the clock has room to add time.
        Screens.setField(game, "timeLeft", (Integer) Screens.field(game, "timeSecs") * 500);
        int before = (Integer) Screens.field(game, "timeLeft");
        host.tap(370, 50);
        assertEquals(9 * 7, MainGameScreen.bombLeft);
        host.idle(1500);
        assertTrue((Integer) Screens.field(game, "timeLeft") > before);
        // Zeroes both in-memory counts and reloads "LEVEL", so the asserts can only pass if the
        // spends were saved: 19 lightning and 9 clock charges.
        grid[1001][17] = 0;
        grid[1001][18] = 0;
        SaveManager.load("LEVEL");
        assertEquals(19, grid[1001][17]);
        assertEquals(9, grid[1001][18]);
        host.idle(2500);

        host.tap(550, 50);
        // screenState 3 is the shop, and 1 is play again after the back tap.
        assertTrue(host.waitFor(() -> Screens.field(game, "screenState").equals((byte) 3), 2000));
        // Unpaid, this buy shows the failure toast and leaves the lightning count at 19 * 7.
        host.tap(250, 270);
        assertTrue(host.waitFor(() -> "很遗憾购买失败！！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(19 * 7, MainGameScreen.lightningLeft);
        Purchase.answerPaid(true);
        // Once paid, this slot adds 10 clock charges, taking 9 to 19 both saved and in memory; the
        // slot at (250, 270) then adds 20 lightning charges, taking 19 to 39.
        host.tap(550, 270);
        assertTrue(host.waitFor(() -> "恭喜您购买成功！！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(19 * 7, MainGameScreen.bombLeft);
        assertEquals(19, grid[1001][18]);
        // Clears the last toast, so the next wait can only pass on a new success toast and not on
        // the one just shown.
        ShadowToast.reset();
        host.tap(250, 270);
        assertTrue(host.waitFor(() -> "恭喜您购买成功！！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(39, grid[1001][17]);
        host.tap(755, 435);
        assertTrue(host.waitFor(() -> Screens.field(game, "screenState").equals((byte) 1), 2000));

        // After these two taps one tile is left with no move, which sets hintFlag.
        Screens.tapCell(host, game, 5, 1);
        Screens.tapCell(host, game, 4, 4);
        assertTrue("one tile left and no move: lightning blinks",
                host.waitFor(() -> (Boolean) Screens.field(game, "hintFlag"), 2000));
        // The second lightning drag targets cell (1, 2), the last tile, and clearing it sets
        // levelFinished.
        host.drag(450, 50, (Integer) Screens.field(game, "boardOriginX") + cell + cell / 2,
                (Integer) Screens.field(game, "boardOriginY") + cell * 2 + cell / 2);
        assertTrue(host.waitFor(() -> MainGameScreen.levelFinished, 3000));
    }
}
