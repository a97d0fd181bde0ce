/*
 * Starts the game with the GL view and checks three things in one run. A task queued from another
 * thread while a GL task is running still gets run. A played level scores. A new GL context gives
 * a cached texture a new texId.
 */
package com.ly.a12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ly.a12.anim.Animation;
import com.ly.a12.display.GameGLView;
import com.ly.a12.display.MainGameScreen;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostGLSurfaceView;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.util.ScreenConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Vector;

/**
 * Job 23: with OpenGL ES the GL view loads textures on the GL thread and draws the screens, a
 * level played; a new GL context uploads the cached textures again; a task queued while the GL
 * thread runs another is run too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostGLSurfaceView.class, HostMediaPlayer.class})
public class GlTest {
    @Test
    public void glViewPlaysALevel() {
        Host host = Screens.startToMenu(true);
        assertTrue(ScreenConfig.useGL);
        assertTrue(GameGLView.instance != null);
        GameGLView view = GameGLView.instance;
        boolean[] ran = new boolean[1];
        Animation later = new Animation() {
            public void load() {
                ran[0] = true;
            }

            public void dispose() {
            }
        };
        view.runOnGLThread(new Animation() {
            public void load() {
                // The outer task runs on the GL thread and waits until the other thread has put
                // later into pendingTasks, so later is queued while a task is still running;
                // ran[0] then shows that it was run after all.
                Thread other = new Thread(() -> view.runOnGLThread(later, 16));
                other.setDaemon(true);
                other.start();
                while (!((Vector<?>) Screens.field(view, "pendingTasks")).contains(later)) {
                    Thread.yield();
                }
            }

            public void dispose() {
            }
        }, 16);
        assertTrue(host.waitFor(() -> ran[0], 3000));

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 460, 0);
        view.onTouchEvent(down);
        down.recycle();
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 700, 10, 0);
        // The test expects pendingTouch to hold the down event at x 20 even after the test has
        // recycled its own event.
        assertEquals(20f, ((MotionEvent) Screens.field(view, "pendingTouch")).getX(), 0f);
        MainGameScreen game = Screens.openFirstLevel(host, false);
        Screens.tapCell(host, game, 5, 1);
        // A tap on cell 5, 1 of the first level must bring scoreTotal to 10 within 3 seconds.
        assertTrue(host.waitFor(() -> (Integer) Screens.field(game, "scoreTotal") == 10, 3000));
        Object stop = Screens.field(game, "stopImg");
        Object texture = Screens.field(stop, "texture");
        int id = (Integer) Screens.field(texture, "texId");
        host.newGlContext();
        // texId is read before the new context, and a different value afterwards means the texture
        // was uploaded again.
        assertTrue("the cache is uploaded again", host.waitFor(() -> (Integer) Screens.field(texture, "texId") != id, 3000));
        host.idle(500);
        // The GL thread must still be alive, so no exception ended its drawing after the context
        // change.
        assertTrue(host.glDrawing());
        host.stop();
    }
}
