/*
 * Helpers shared by the job tests, in two parts. The navigation helpers tap through the menus and
 * wait on Host until the target screen is current and has finished entering. The reflection
 * helpers read or write private fields of the screens, or static fields when given a class.
 * current() looks up the running screen through whichever view instance exists, so every wait
 * polls the live state of the game loop.
 */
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

/** Reads the game's private state that the tests check, and walks the screens there. */
public final class Screens {
    /** Starts the game and waits for the main menu's buttons to settle. */
    static Host startToMenu(boolean gl) {
        // start(gl) picks the GL or surface view; current() reads whichever instance was set.
        Host host = new Host().start(gl);
        menuReady(host);
        return host;
    }

    /** Waits for the main menu to have played its button intro, after which it takes touches. */
    static void menuReady(Host host) {
        assertTrue(host.waitFor(() -> current() instanceof MainMenuScreen && current().state == 1, 20000));
    }

    /**
     * From the main menu through classic mode to the first level, with the guide marked done
     * first unless guide is true; returns the level once its board is in play.
     */
    static MainGameScreen openFirstLevel(Host host, boolean guide) {
        // Classic mode at (400, 170), then the level list at (240, 230); the guide flag is saved
        // before the list opens so the list can read it, and slot (125, 100) is level 1.
        open(host, 400, 170, ModeSelectScreen.class);
        if (!guide) {
            ModeSelectScreen.levelProgress.grid[1001][19] = 1;
            SaveManager.save("LEVEL");
        }
        open(host, 240, 230, LevelSelectScreen.class);
        host.tap(125, 100);
        return inPlay(host);
    }

    /** Taps a button and waits for the screen it opens to have entered. */
    static <T extends BaseScreen> T open(Host host, int x, int y, Class<T> screen) {
        host.tap(x, y);
        // A screen counts as entered once its active flag clears; the extra 300 ms lets it settle
        // before the next tap.
        assertTrue(host.waitFor(() -> screen.isInstance(current()) && !current().active, 10000));
        host.idle(300);
        return screen.cast(current());
    }

    /** Waits for a level's board to drop in and returns the level. */
    static MainGameScreen inPlay(Host host) {
        // screenState 1 is play, reached after the board has dropped in.
        assertTrue(host.waitFor(() -> current() instanceof MainGameScreen
                && field(current(), "screenState").equals((byte) 1), 10000));
        return (MainGameScreen) current();
    }

    /** Taps the middle of a cell of the level's board. */
    static void tapCell(Host host, MainGameScreen game, int col, int row) {
        // The centre of cell (col, row) is the origin plus cellW per cell plus half a cell; for
        // example, origin 100, cellW 60 and col 2 give 100 + 120 + 30 = 250.
        int cell = (Integer) field(game, "cellW");
        host.tap((Integer) field(game, "boardOriginX") + cell * col + cell / 2,
                (Integer) field(game, "boardOriginY") + cell * row + cell / 2);
    }

    /** Clears a board of levels 2 to 1000: the cross, the T, then the gap of each pair in its row. */
    static void clearBoard(Host host, MainGameScreen game) {
        // tiles is indexed [col][row]; after the cross and the T are cleared, rows 0 to 2 are
        // scanned from column 6, because columns 0 to 5 held those shapes, and later rows from
        // column 0.
        byte[][] tiles = ((MapReader) field(game, "levelData")).tiles;
        tapCell(host, game, 1, 1);
        tapCell(host, game, 4, 1);
        for (int row = 0; row < tiles[0].length; row++) {
            // Steps through groups of three columns and taps the middle one when the group's first
            // tile is set; col + 2 < tiles.length keeps the whole group on the board, so a width
            // of 9 checks columns 0, 3 and 6.
            for (int col = row < 3 ? 6 : 0; col + 2 < tiles.length; col += 3) {
                if (tiles[col][row] > 0) {
                    tapCell(host, game, col + 1, row);
                }
            }
        }
    }

    /** The screen the view's loop runs now. */
    static BaseScreen current() {
        // The GL view wins when both views have an instance.
        Object view = GameGLView.instance != null ? GameGLView.instance : GameSurfaceView.instance;
        return (BaseScreen) field(view, "currentScene");
    }

    /** Sets a field of the object, or a static one when owner is a class. */
    public static void setField(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the object, or a static one when owner is a class. */
    public static Object field(Object owner, String name) {
        try {
            return declared(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field declared(Object owner, String name) throws NoSuchFieldException {
        // A Class owner looks up a static field of that class; getDeclaredField does not search
        // superclasses, so an inherited field ends in an AssertionError.
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
