package com.ly.a12.jobs;

import static org.junit.Assert.assertTrue;

import com.ly.a12.display.BaseScreen;
import com.ly.a12.display.GameGLView;
import com.ly.a12.display.GameSurfaceView;
import com.ly.a12.display.LevelSelectScreen;
import com.ly.a12.display.MainGameScreen;
import com.ly.a12.display.MainMenuScreen;
import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.game.MapReader;
import com.ly.a12.game.SaveManager;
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

    /**
     * From the main menu through classic mode to the first level, with the guide marked done
     * first unless guide is true; returns the level once its board is in play.
     */
    static MainGameScreen openFirstLevel(Host host, boolean guide) {
        host.tap(400, 170);
        assertTrue(host.waitFor(() -> current() instanceof ModeSelectScreen && !current().active, 3000));
        if (!guide) {
            ModeSelectScreen.levelProgress.grid[1001][19] = 1;
            SaveManager.save("LEVEL");
        }
        host.idle(300);
        host.tap(240, 230);
        assertTrue(host.waitFor(() -> current() instanceof LevelSelectScreen, 3000));
        host.idle(300);
        host.tap(125, 100);
        return inPlay(host);
    }

    /** Waits for a level's board to drop in and returns the level. */
    static MainGameScreen inPlay(Host host) {
        assertTrue(host.waitFor(() -> current() instanceof MainGameScreen
                && field(current(), "screenState").equals((byte) 1), 10000));
        return (MainGameScreen) current();
    }

    /** Taps the middle of a cell of the level's board. */
    static void tapCell(Host host, MainGameScreen game, int col, int row) {
        int cell = (Integer) field(game, "cellW");
        host.tap((Integer) field(game, "boardOriginX") + cell * col + cell / 2,
                (Integer) field(game, "boardOriginY") + cell * row + cell / 2);
    }

    /** Clears a board of levels 2 to 1000: the cross, the T, then the gap of each pair in its row. */
    static void clearBoard(Host host, MainGameScreen game) {
        byte[][] tiles = ((MapReader) field(game, "levelData")).tiles;
        tapCell(host, game, 1, 1);
        tapCell(host, game, 4, 1);
        for (int row = 0; row < tiles[0].length; row++) {
            for (int col = row < 3 ? 6 : 0; col + 2 < tiles.length; col += 3) {
                if (tiles[col][row] > 0) {
                    tapCell(host, game, col + 1, row);
                }
            }
        }
    }

    /** The screen the view's loop runs now. */
    static BaseScreen current() {
        Object view = GameGLView.instance != null ? GameGLView.instance : GameSurfaceView.instance;
        return (BaseScreen) field(view, "currentScene");
    }

    static void setField(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the object, or a static one when owner is a class. */
    static Object field(Object owner, String name) {
        try {
            Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
