/*
 * Unlocks levelNo 19 (level 20) with the guide marked done, opens it from the list's second page,
 * and clears it. Clearing saves levelNo 20 as unlocked and leads to the results screen. Going on
 * from there, through the awards screen if one appears, must show the failure toast while unpaid
 * and leave the player on a screen that is not a level.
 */
package com.ly.a12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ly.a12.display.AchievementScreen;
import com.ly.a12.display.BaseScreen;
import com.ly.a12.display.GameOverScreen;
import com.ly.a12.display.LevelSelectScreen;
import com.ly.a12.display.MainGameScreen;
import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.game.SaveManager;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 16: after level 20 the results lead to level 21 only through its purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class NextLevelGateTest {
    @Test
    public void levelTwentyOneAsksForItsPurchase() {
        Host host = Screens.startToMenu(false);
        Screens.open(host, 400, 170, ModeSelectScreen.class);
        // Marks the guide done and unlocks levelNo 19, then saves, so that the level list reads
        // both flags.
        ModeSelectScreen.levelProgress.grid[1001][19] = 1;
        ModeSelectScreen.levelProgress.grid[19][0] = 1;
        SaveManager.save("LEVEL");
        Screens.open(host, 240, 230, LevelSelectScreen.class);
        host.tap(485, 450);
        host.tap(235, 100);
        MainGameScreen game = Screens.inPlay(host);
        assertEquals(19, Screens.field(game, "levelNo"));
        Screens.clearBoard(host, game);
        assertTrue(host.waitFor(() -> Screens.current() instanceof GameOverScreen && !Screens.current().active, 15000));
        assertEquals(1, ModeSelectScreen.levelProgress.grid[20][0]);
        // Waits out the results animation so its next button takes the tap.
        host.idle(6000);
        host.tap(520, 390);
        // The awards screen appears only when the clear earned an award; its continue button is
        // the same (280, 430) that PlayTest uses.
        if (host.waitFor(() -> Screens.current() instanceof AchievementScreen, 1000)) {
            host.idle(500);
            host.tap(280, 430);
        }
        assertTrue(host.waitFor(() -> "很遗憾购买失败！！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The screen is captured and checked again after 500 ms, so a late switch into a level
        // would still fail the test.
        BaseScreen stays = Screens.current();
        host.idle(500);
        assertTrue(Screens.current() == stays && !(stays instanceof MainGameScreen));
    }
}
