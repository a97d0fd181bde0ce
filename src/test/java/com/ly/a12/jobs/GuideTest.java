package com.ly.a12.jobs;

import static org.junit.Assert.assertTrue;

import com.ly.a12.display.LevelSelectScreen;
import com.ly.a12.display.MainGameScreen;
import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 8, 9, 11 and 14: level 1 from the list, the guide's taps score, the clock is spent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class GuideTest {
    @Test
    public void firstLevelWalksThroughTheGuide() {
        Host host = Screens.startToMenu(false);
        host.tap(400, 170);
        assertTrue(host.waitFor(() -> Screens.current() instanceof ModeSelectScreen, 3000));
        host.idle(300);
        host.tap(240, 230);
        assertTrue(host.waitFor(() -> Screens.current() instanceof LevelSelectScreen, 3000));
        host.idle(300);
        host.tap(125, 100);
        assertTrue(host.waitFor(() -> Screens.current() instanceof MainGameScreen, 3000));
        assertTrue(host.waitFor(() -> MainGameScreen.guideMode, 5000));
        host.idle(4000);
        host.tap(430, 200);
        host.idle(1500);
        host.tap(130, 380);
        host.idle(1500);
        host.tap(190, 320);
        host.idle(1500);
        MainGameScreen game = (MainGameScreen) Screens.current();
        assertTrue(host.waitFor(() -> (Integer) Screens.field(game, "scoreTotal") == 30, 3000));
        host.tap(370, 50);
        host.idle(500);
        assertTrue(host.waitFor(() -> (Integer) Screens.field(game, "guideStep") == 4, 5000));
    }
}
