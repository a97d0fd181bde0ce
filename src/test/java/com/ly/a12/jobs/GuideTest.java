/*
 * Runs level 1 with the guide left on and walks its steps: three board taps that must score 30, a
 * clock tap that moves the guide to step 4 without spending a clock charge, and a lightning drag
 * that ends the guide. Ending it swaps in a new MainGameScreen, turns guideMode off and saves the
 * flag that openFirstLevel sets to skip the guide.
 */
package com.ly.a12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ly.a12.display.MainGameScreen;
import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 8 and 14: level 1 from the list walks through the guide, which spends no charge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class GuideTest {
    @Test
    public void firstLevelWalksThroughTheGuide() {
        Host host = Screens.startToMenu(false);
        MainGameScreen game = Screens.openFirstLevel(host, true);
        assertTrue(MainGameScreen.guideMode);
        // Each tap is followed by a wait so the guide can move on before the next one; PlayTest
        // taps the same cells with no waits between them.
        Screens.tapCell(host, game, 5, 1);
        host.idle(1500);
        Screens.tapCell(host, game, 0, 4);
        host.idle(1500);
        Screens.tapCell(host, game, 1, 3);
        host.idle(1500);
        assertTrue(host.waitFor(() -> (Integer) Screens.field(game, "scoreTotal") == 30, 3000));
        host.tap(370, 50);
        host.idle(500);
        assertTrue(host.waitFor(() -> (Integer) Screens.field(game, "guideStep") == 4, 5000));
        // The in-memory charge count is seven times the saved count, so 10 saved clock charges
        // read as 70 here.
        assertEquals(10 * 7, MainGameScreen.bombLeft);
        host.drag(450, 50, 370, 320);
        assertTrue(host.waitFor(() -> Screens.current() != game && Screens.current() instanceof MainGameScreen, 10000));
        assertFalse(MainGameScreen.guideMode);
        // The lightning drag ran in guide mode, so the saved lightning count still holds the 20
        // that ItemsTest sees drop to 19 outside the guide.
        assertEquals(1, ModeSelectScreen.levelProgress.grid[1001][19]);
        assertEquals(20, ModeSelectScreen.levelProgress.grid[1001][17]);
    }
}
