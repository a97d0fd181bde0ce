/*
 * Drives the app from start-up to the mode-select screen under Robolectric, with HostSurfaceView
 * and HostMediaPlayer installed as shadows. Options are stored before the start so the asserts can
 * check what ScreenConfig and SoundManager hold after launch. Then a touch goes to
 * GameSurfaceView, the activity is recreated, and a menu tap must reach ModeSelectScreen.
 */
package com.ly.a12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ly.a12.MainActivity;
import com.ly.a12.R;
import com.ly.a12.display.GameSurfaceView;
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

import java.util.Map;

/**
 * Jobs 1 and 5: the options saved before are read at start; the logo, the menu and its music; the
 * game goes on in a recreated activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class StartTest {
    @Test
    @SuppressWarnings("unchecked")
    public void logoThenMenuThenModeSelect() {
        // Written with commit and before startToMenu, since the options are read at start and must
        // be in place when that happens.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("OptionsMusic1", false).putBoolean("OptionsConcussion", true)
                .putInt("OptionsSound", 10).commit();
        Host host = Screens.startToMenu(false);
        assertTrue(ScreenConfig.musicEnabled);
        // The test expects OptionsMusic1 stored as false to leave music on and turn sound off.
        assertFalse(ScreenConfig.soundEnabled);
        assertTrue(ScreenConfig.concussionEnabled);
        assertEquals(10, SoundManager.soundVolume);
        // The menu music is found by reflection in SoundManager's private players map, keyed by
        // its asset path.
        assertTrue(((Map<String, MediaPlayer>) Screens.field(SoundManager.class, "players"))
                .get("Sound/Public/music.ogg").isPlaying());

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 460, 0);
        GameSurfaceView.instance.onTouchEvent(down);
        down.recycle();
        // This obtain can hand back the event recycled above, now holding 700, 10. So pendingTouch
        // reads 20 only if the view kept its own copy rather than the reference.
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 700, 10, 0);
        assertEquals("the touch outlives the platform's recycled event", 20f,
                ((MotionEvent) Screens.field(GameSurfaceView.instance, "pendingTouch")).getX(), 0f);

        // After recreate, the same GameSurfaceView must sit in the new activity's screen_main, and
        // getInstance2 must return the new activity.
        host.controller.recreate();
        assertSame(host.controller.get(), MainActivity.getInstance2());
        assertSame(GameSurfaceView.instance,
                ((ViewGroup) host.controller.get().findViewById(R.id.screen_main)).getChildAt(0));
        // The switch is not checked at once but polled with waitFor, bounded by 10000.
        host.tap(400, 170);
        assertTrue(host.waitFor(() -> Screens.current() instanceof ModeSelectScreen, 10000));
    }
}
