package com.ly.a12.display;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.ly.a12.MainActivity;
import com.ly.a12.game.LevelData;
import com.ly.a12.game.MapReader;
import com.obvetor.framework.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** A level's length in seconds by its number: the speed factor of each band of levels. */
@RunWith(RobolectricTestRunner.class)
public class LevelTimeTest {
    @Test
    public void timeCostFollowsTheLevelBands() throws Exception {
        set(MainActivity.class, null, "instance2", Robolectric.buildActivity(MainActivity.class).get());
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
        for (int[] c : cases) {
            MainGameScreen game = new MainGameScreen(0);
            MapReader level = new MapReader();
            level.header = new int[] {10, 6, c[3], 4, c[2]};
            set(MainGameScreen.class, game, "levelData", level);
            set(MainGameScreen.class, game, "levelNo", c[0]);
            set(MainGameScreen.class, game, "baseSpeed", c[1] / 10.0F);
            set(MainGameScreen.class, game, "progressImg", sprite(300, 20));
            set(MainGameScreen.class, game, "backImg", sprite(70, 70));
            Method init = MainGameScreen.class.getDeclaredMethod("initLevel");
            init.setAccessible(true);
            init.invoke(game);
            Field cost = MainGameScreen.class.getDeclaredField("timeCost");
            cost.setAccessible(true);
            assertEquals("level " + c[0], c[4], cost.getInt(game));
            assertEquals(300000, (int) (Integer) get(game, "timeLeft"));
        }
    }

    private static Sprite sprite(int w, int h) throws Exception {
        Constructor<Sprite> make = Sprite.class.getDeclaredConstructor();
        make.setAccessible(true);
        Sprite sprite = make.newInstance();
        sprite.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        return sprite;
    }

    private static Object get(Object owner, String name) throws Exception {
        Field f = MainGameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
