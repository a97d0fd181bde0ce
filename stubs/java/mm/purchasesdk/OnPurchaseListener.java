/*
 * Stand-in for the listener of a carrier billing SDK, which this machine can not have: the
 * answers the billing service gives the game.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onBillingFinish(int code, HashMap map);

    void onInitFinish(int code);

    void onQueryFinish(int code, HashMap map);
}
