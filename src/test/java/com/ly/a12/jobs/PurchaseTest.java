/*
 * Abandons a guided level 1 through the pause menu, then checks that arcade mode refuses to open
 * while unpaid and records no purchase. After answerPaid(true) the first tap buys and records the
 * purchase, and a second tap opens a random level between 21 and 999 with the guide off. Clearing
 * that level chains straight into another arcade level, with GameOverScreen.bonusTicks at 1.
 */
package com.ly.a12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ly.a12.MainActivity;
import com.ly.a12.constants.GameConstants;
import com.ly.a12.display.GameOverScreen;
import com.ly.a12.display.MainGameScreen;
import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.start.Host;
import com.ly.a12.start.HostMediaPlayer;
import com.ly.a12.start.HostSurfaceView;
import com.ly.a12.util.PaymentSender;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 7, 15 and 22: arcade stays closed while unpaid; paid, it chains random levels, with no guide
 * left over from a guide given up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
public class PurchaseTest {
    @Test
    public void arcadeNeedsItsPurchase() {
        Host host = Screens.startToMenu(false);
        // The guide is left on deliberately; the pause menu's main-menu item (400, 160) gives the
        // guided level up.
        Screens.openFirstLevel(host, true);
        assertTrue(MainGameScreen.guideMode);
        host.tap(650, 50);
        host.idle(300);
        host.tap(400, 160);
        Screens.menuReady(host);
        Screens.open(host, 400, 170, ModeSelectScreen.class);
        // The arcade button fails while unpaid and leaves ModeSelectScreen current, and
        // checkPurchase of stageTags[1] returns 0.
        host.tap(560, 230);
        assertTrue(host.waitFor(() -> ShadowToast.getLatestToast() != null, 3000));
        assertEquals("很遗憾购买失败！！", ShadowToast.getTextOfLatestToast());
        host.idle(500);
        assertTrue(Screens.current() instanceof ModeSelectScreen);
        PaymentSender payments = new PaymentSender(MainActivity.getInstance2());
        assertEquals(0, payments.checkPurchase(GameConstants.stageTags[1]));

        Purchase.answerPaid(true);
        host.tap(560, 230);
        assertTrue(host.waitFor(() -> "恭喜您购买成功！！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(1, payments.checkPurchase(GameConstants.stageTags[1]));

        host.idle(300);
        // The tap after the purchase opens the mode itself; guideMode must be off even though a
        // guide was given up earlier in the run.
        host.tap(560, 230);
        MainGameScreen arcade = Screens.inPlay(host);
        assertFalse(MainGameScreen.guideMode);
        int levelNo = (Integer) Screens.field(arcade, "levelNo");
        assertTrue(levelNo >= 21 && levelNo <= 999);
        Screens.clearBoard(host, arcade);
        // Clearing an arcade level goes straight to the next MainGameScreen, with no results
        // screen waited for in between.
        assertTrue(host.waitFor(() -> Screens.current() instanceof MainGameScreen && Screens.current() != arcade,
                15000));
        assertEquals(1, GameOverScreen.bonusTicks);
        assertEquals(1, (int) (Integer) Screens.field(Screens.current(), "levelType"));
    }
}
