/*
 * Checks the time a level gets by building a MainGameScreen by hand for each case, writing its
 * level, map header, base speed and two sprites by reflection, and then calling its private
 * initLevel. The asserted timeCost follows the level number and base speed, while timeLeft is
 * 300000 in every case.
 */
package com.ly.a12.display;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.ly.a12.MainActivity;
import com.ly.a12.game.LevelData;
import com.ly.a12.game.MapReader;
import com.ly.a12.jobs.Screens;
import com.obvetor.framework.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** A level's length in seconds by its number: the speed factor of each band of levels. */
@RunWith(RobolectricTestRunner.class)
public class LevelTimeTest {
    @Test
    public void timeCostFollowsTheLevelBands() throws Exception {
        // Sets MainActivity's instance2 field to an activity that is built but not started, before
        // any screen is made.
        Screens.setField(MainActivity.class, "instance2", Robolectric.buildActivity(MainActivity.class).get());
        ModeSelectScreen.levelProgress = LevelData.INSTANCE;
        LevelData.INSTANCE.allocate();
        // {level, base speed, time header, targets, seconds}
        int[][] cases = {
            {5, 35, 41, 30, 50},
            {35, 35, 40, 30, 63},
            {60, 35, 40, 30, 78},
            {260, 35, 40, 30, 58},
            {260, 30, 40, 30, 45},
        };
        // The last two rows differ only in base speed, 3.5 against 3.0, and give 58 against 45
        // seconds.
        for (int[] c : cases) {
            MainGameScreen game = new MainGameScreen(0);
            MapReader level = new MapReader();
            level.header = new int[] {10, 6, c[3], 4, c[2]};
            Screens.setField(game, "levelData", level);
            Screens.setField(game, "levelNo", c[0]);
            // Base speeds are given in tenths, so 35 becomes 3.5F.
            Screens.setField(game, "baseSpeed", c[1] / 10.0F);
            // The sprites are made through their private no-argument constructor and given blank
            // bitmaps of these sizes.
            Screens.setField(game, "progressImg", sprite(300, 20));
            Screens.setField(game, "backImg", sprite(70, 70));
            Method init = MainGameScreen.class.getDeclaredMethod("initLevel");
            init.setAccessible(true);
            init.invoke(game);
            assertEquals("level " + c[0], c[4], Screens.field(game, "timeCost"));
            assertEquals(300000, Screens.field(game, "timeLeft"));
        }
    }

    private static Sprite sprite(int w, int h) throws Exception {
        Constructor<Sprite> make = Sprite.class.getDeclaredConstructor();
        make.setAccessible(true);
        Sprite sprite = make.newInstance();
        sprite.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        return sprite;
    }
}
