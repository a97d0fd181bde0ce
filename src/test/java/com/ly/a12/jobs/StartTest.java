package com.ly.a12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;
import com.ly.a12.util.ScreenConfig;
import com.ly.a12.util.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 1 and 5: the options saved before are read at start; the logo, the menu, mode select. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class StartTest {
    @Test
    public void logoThenMenuThenModeSelect() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("OptionsYinxiao", false).putBoolean("OptionsConcussion", true)
                .putInt("OptionsSound", 10).commit();
        Host host = Screens.startToMenu(false);
        assertFalse(ScreenConfig.musicEnabled);
        assertTrue(ScreenConfig.soundEnabled);
        assertTrue(ScreenConfig.concussionEnabled);
        assertEquals(10, SoundManager.soundVolume);
        host.tap(400, 170);
        assertTrue(host.waitFor(() -> Screens.current() instanceof ModeSelectScreen, 3000));
    }
}
