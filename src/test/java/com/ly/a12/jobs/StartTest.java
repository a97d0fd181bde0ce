package com.ly.a12.jobs;

import static org.junit.Assert.assertTrue;

import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1 and the menu's start button: the logo, then the menu, then mode select. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class StartTest {
    @Test
    public void logoThenMenuThenModeSelect() {
        Host host = Screens.startToMenu(false);
        host.tap(400, 170);
        assertTrue(host.waitFor(() -> Screens.current() instanceof ModeSelectScreen, 3000));
    }
}
