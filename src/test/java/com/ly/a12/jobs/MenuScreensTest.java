/*
 * Walks the menu's side screens one by one, returning through the back helper each time. About
 * only opens and closes. Help flips pages by drag or edge taps, and honor splits awards into
 * unlocked and locked lists after award 5 is saved. The level list pages by drag and by buttons,
 * stops at pages 0 and 55, and keeps levelNo 20 behind a purchase even after its unlock flag is
 * saved. Once paid, that level opens with an 8-row board and clearBoard finishes it.
 */
package com.ly.a12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ly.a12.display.AboutScreen;
import com.ly.a12.display.BaseScreen;
import com.ly.a12.display.HelpScreen;
import com.ly.a12.display.HonorScreen;
import com.ly.a12.display.LevelSelectScreen;
import com.ly.a12.display.MainGameScreen;
import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.game.HonorScores;
import com.ly.a12.game.SaveManager;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Jobs 3, 4, 6, 8 and 22: about, help's pages, honor's split and row, the level list's pages, and
 * level 21 behind the level pack's purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class MenuScreensTest {
    @Test
    public void aboutHelpHonorAndLevelList() {
        Host host = Screens.startToMenu(false);
        BaseScreen menu = Screens.current();
        Screens.open(host, 130, 270, AboutScreen.class);
        back(host, 755, 435, menu);

        HelpScreen help = Screens.open(host, 670, 270, HelpScreen.class);
        // A 40-pixel drag does not change the page and scrollX snaps back to 0; a 200-pixel drag
        // switches to the play page.
        host.drag(600, 240, 560, 240);
        assertEquals(false, Screens.field(help, "showingPlay"));
        assertEquals(0, Screens.field(help, "scrollX"));
        host.drag(600, 240, 400, 240);
        assertEquals(true, Screens.field(help, "showingPlay"));
        // Taps near the left and right edges flip the page back and forth like arrows.
        host.tap(30, 240);
        assertEquals(false, Screens.field(help, "showingPlay"));
        host.tap(765, 240);
        assertEquals(true, Screens.field(help, "showingPlay"));
        host.drag(400, 240, 765, 240);
        assertEquals("a drag released over an arrow spot ends", 0, Screens.field(help, "dragDelta"));
        back(host, 755, 435, menu);

        // Marks award 5 earned and saves it before the honor screen opens, so the screen splits 64
        // awards into unlocked [5] and 63 locked ones, starting at 0.
        HonorScores.values[5] = 1;
        SaveManager.save("HONER");
        HonorScreen honor = Screens.open(host, 310, 270, HonorScreen.class);
        assertEquals(Arrays.asList(5), HonorScreen.unlockedIds);
        assertEquals(63, HonorScreen.lockedIds.size());
        assertEquals(0, (int) HonorScreen.lockedIds.get(0));
        // The first tap picks the first locked award, 0, and the second picks unlocked award 5.
        host.tap(300, 130);
        assertEquals(0, Screens.field(honor, "selectedId"));
        assertEquals(true, Screens.field(honor, "showingLocked"));
        host.tap(140, 130);
        assertEquals(5, Screens.field(honor, "selectedId"));
        assertEquals(false, Screens.field(honor, "noSelection"));
        // Dragging the list left sets showLeftArrow once the scroll has settled.
        host.drag(600, 130, 200, 130);
        host.idle(200);
        assertEquals(true, Screens.field(honor, "showLeftArrow"));
        // The honor screen's back button sits at (765, 445), not at (755, 435) like the others.
        back(host, 765, 445, menu);

        Screens.open(host, 400, 170, ModeSelectScreen.class);
        // grid[n][0] = 1 unlocks levelNo n (NextLevelGateTest sees grid[20][0] set after clearing
        // levelNo 19), so only the purchase stands between the list and levelNo 20.
        ModeSelectScreen.levelProgress.grid[20][0] = 1;
        SaveManager.save("LEVEL");
        LevelSelectScreen list = Screens.open(host, 240, 230, LevelSelectScreen.class);
        // With the guide not marked done, this slot does not open a level, and the list stays
        // current.
        host.tap(235, 100);
        host.idle(300);
        assertTrue(Screens.current() == list);
        host.drag(600, 250, 300, 250);
        assertEquals(1, Screens.field(list, "pageIndex"));
        // Six page-forward taps are enough to reach page 55, and the jump button at (485, 450)
        // leaves page 55 unchanged; the reverse taps stop at page 0 in the same way.
        for (int i = 0; i < 6; i++) {
            host.tap(580, 445);
        }
        assertEquals(55, Screens.field(list, "pageIndex"));
        host.tap(485, 450);
        assertEquals(55, Screens.field(list, "pageIndex"));
        for (int i = 0; i < 6; i++) {
            host.tap(220, 445);
        }
        assertEquals(0, Screens.field(list, "pageIndex"));
        host.tap(305, 450);
        assertEquals(0, Screens.field(list, "pageIndex"));
        // From page 0 this button moves to the page whose slot (235, 100) is levelNo 19, as
        // NextLevelGateTest uses it, and whose slot (345, 100) is levelNo 20.
        host.tap(485, 450);
        host.tap(345, 100);
        assertTrue(host.waitFor(() -> "很遗憾购买失败！！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        host.idle(500);
        assertTrue(Screens.current() == list);

        Purchase.answerPaid(true);
        // Once paid, the first tap completes the buy and shows the success toast, and the second
        // tap opens the level.
        host.tap(345, 100);
        assertTrue(host.waitFor(() -> "恭喜您购买成功！！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        host.tap(345, 100);
        MainGameScreen level = Screens.inPlay(host);
        assertEquals(20, Screens.field(level, "levelNo"));
        assertEquals("an 8-row board", 8, Screens.field(level, "rows"));
        Screens.clearBoard(host, level);
        assertTrue(host.waitFor(() -> MainGameScreen.levelFinished, 3000));
    }

    // Taps the back spot, waits for the given screen to be current, then idles 300 ms so the next
    // tap lands on a settled screen.
    private static void back(Host host, int x, int y, BaseScreen to) {
        host.tap(x, y);
        assertTrue(host.waitFor(() -> Screens.current() == to, 10000));
        host.idle(300);
    }
}
