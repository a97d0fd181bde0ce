/*
 * Pauses level 1 in three ways and checks the pause menu's items. The stop button and the back key
 * each set screenState 4, and resume sets 1 again. Options and help, opened from the pause menu,
 * come back to the same game instance. Pausing the activity pauses both the game and the first
 * music track, and resuming restarts the music. The menu's restart item builds a new
 * MainGameScreen, and its main-menu item leaves the game.
 */
package com.ly.a12.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.ly.a12.display.HelpScreen;
import com.ly.a12.display.MainGameScreen;
import com.ly.a12.display.MainMenuScreen;
import com.ly.a12.display.OptionsScreen;
import com.ly.a12.game.Sounds;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;
import com.ly.a12.util.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Jobs 13 and 20: the pause menu from the stop button, the back key and the app paused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class PauseTest {
    @Test
    @SuppressWarnings("unchecked")
    public void pauseMenuActions() {
        Host host = Screens.startToMenu(false);
        MainGameScreen game = Screens.openFirstLevel(host, false);
        // State 4 is the pause menu and 1 is play; the pause menu's items go down the screen at y
        // 88 (restart), 160 (main menu), 232 (help), 304 (options) and 376 (resume).
        host.tap(650, 50);
        assertTrue(host.waitFor(() -> state(game) == 4, 2000));
        host.tap(400, 376);
        assertTrue(host.waitFor(() -> state(game) == 1, 2000));

        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitFor(() -> state(game) == 4, 2000));
        // Each side screen returns to the same game object, still paused, and only the final
        // resume tap sets state 1.
        Screens.open(host, 400, 304, OptionsScreen.class);
        host.tap(755, 435);
        assertTrue(host.waitFor(() -> Screens.current() == game, 10000));
        host.idle(300);
        Screens.open(host, 400, 232, HelpScreen.class);
        host.tap(755, 435);
        assertTrue(host.waitFor(() -> Screens.current() == game, 10000));
        host.idle(300);
        host.tap(400, 376);
        assertTrue(host.waitFor(() -> state(game) == 1, 2000));

        // Reads SoundManager's private static players map to get the player for the first sound
        // path, which is playing during the level.
        MediaPlayer music = ((Map<String, MediaPlayer>) Screens.field(SoundManager.class, "players"))
                .get(Sounds.paths[0]);
        assertTrue(music.isPlaying());
        // Pausing the activity pauses both the game and its music; resuming the activity restarts
        // the music but leaves the pause menu up, which is why the restart tap that follows works.
        host.controller.pause();
        assertTrue(host.waitFor(() -> state(game) == 4, 2000));
        assertFalse(music.isPlaying());
        host.controller.resume();
        assertTrue(music.isPlaying());

        host.tap(400, 88);
        assertTrue(host.waitFor(() -> Screens.current() instanceof MainGameScreen && Screens.current() != game, 10000));
        MainGameScreen again = Screens.inPlay(host);
        assertNotSame(game, again);
        host.tap(650, 50);
        assertTrue(host.waitFor(() -> state(again) == 4, 2000));
        host.tap(400, 160);
        assertTrue(host.waitFor(() -> Screens.current() instanceof MainMenuScreen, 10000));
    }

    // Reads the private screenState byte as a byte so the callers can compare it with 1 and 4.
    private static byte state(MainGameScreen game) {
        return (Byte) Screens.field(game, "screenState");
    }
}
