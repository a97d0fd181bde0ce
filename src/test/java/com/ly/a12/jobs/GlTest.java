package com.ly.a12.jobs;

import static org.junit.Assert.assertTrue;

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

/**
 * Job 23: with OpenGL ES the GL view loads textures on the GL thread and draws the screens, a
 * level played; a new GL context uploads the cached textures again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostGLSurfaceView.class, HostMediaPlayer.class})
public class GlTest {
    @Test
    public void glViewPlaysALevel() {
        Host host = Screens.startToMenu(true);
        assertTrue(ScreenConfig.useGL);
        assertTrue(GameGLView.instance != null);
        MainGameScreen game = Screens.openFirstLevel(host, false);
        Screens.tapCell(host, game, 5, 1);
        assertTrue(host.waitFor(() -> (Integer) Screens.field(game, "scoreTotal") == 10, 3000));
        Object stop = Screens.field(game, "stopImg");
        Object texture = Screens.field(stop, "texture");
        int id = (Integer) Screens.field(texture, "texId");
        host.newGlContext();
        assertTrue("the cache is uploaded again", host.waitFor(() -> (Integer) Screens.field(texture, "texId") != id, 3000));
        host.idle(500);
        assertTrue(host.glDrawing());
        host.stop();
    }
}
