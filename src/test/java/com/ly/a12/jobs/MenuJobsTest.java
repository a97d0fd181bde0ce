/*
 * From the main menu, toggles the three options off or on and checks that leaving the options
 * screen writes them under their SharedPreferences keys. It then checks that the volume keys
 * change SoundManager's levels, and that the back key raises an exit dialog which, answered no,
 * keeps the menu showing.
 */
package com.ly.a12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.ly.a12.MainActivity;
import com.ly.a12.display.BaseScreen;
import com.ly.a12.display.OptionsScreen;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;
import com.ly.a12.util.ScreenConfig;
import com.ly.a12.util.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5, 19 and 21: options saved under their keys, the exit question, the volume keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class MenuJobsTest {
    @Test
    public void optionsExitQuestionAndVolumeKeys() {
        Host host = Screens.startToMenu(false);
        BaseScreen menu = Screens.current();
        // The three taps flip sound and music off and concussion on, in that order.
        Screens.open(host, 490, 270, OptionsScreen.class);
        host.tap(400, 130);
        host.tap(400, 230);
        host.tap(400, 330);
        assertFalse(ScreenConfig.soundEnabled);
        assertFalse(ScreenConfig.musicEnabled);
        assertTrue(ScreenConfig.concussionEnabled);
        // Leaving the options screen is what writes the preferences; each default passed below is
        // the opposite of the expected value, so a key that was never written fails the assert.
        host.tap(755, 435);
        assertTrue(host.waitFor(() -> Screens.current() == menu, 10000));
        SharedPreferences prefs = MainActivity.getSharedPrefs("Options");
        assertFalse(prefs.getBoolean("OptionsMusic1", true));
        assertFalse(prefs.getBoolean("OptionsYinxiao", true));
        assertTrue(prefs.getBoolean("OptionsConcussion", false));
        // A switched-off channel also saves its volume as 0.
        assertEquals(0, prefs.getInt("OptionsSound", 30));
        assertEquals(0, prefs.getInt("OptionsMusic", 30));

        // Both volumes start at 0 here, so one volume-up press brings music to exactly one
        // volumeStep, and a volume-down press leaves sound at 0 instead of taking it below.
        host.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(SoundManager.volumeStep, SoundManager.musicVolume);
        host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, SoundManager.soundVolume);

        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 3000));
        // Answering no closes the dialog and keeps the same menu screen; the game does not exit.
        host.answerDialog(false);
        host.idle(500);
        assertSame(menu, Screens.current());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
