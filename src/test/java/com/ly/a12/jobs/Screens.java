package com.ly.a12.jobs;

import static org.junit.Assert.assertTrue;

import com.ly.a12.display.BaseScreen;
import com.ly.a12.display.GameGLView;
import com.ly.a12.display.GameSurfaceView;
import com.ly.a12.display.MainMenuScreen;
import com.ly.a12.start.Host;

import java.lang.reflect.Field;

/** Reads the game's private state that the tests check. */
final class Screens {
    /** Starts the game and waits for the main menu's buttons to settle. */
    static Host startToMenu(boolean gl) {
        Host host = new Host().start(gl);
        assertTrue(host.waitFor(() -> current() instanceof MainMenuScreen, 10000));
        host.idle(2500);
        return host;
    }

    /** The screen the view's loop runs now. */
    static BaseScreen current() {
        Object view = GameGLView.instance != null ? GameGLView.instance : GameSurfaceView.instance;
        return (BaseScreen) field(view, "currentScene");
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
