/*
 * Stand-in for a carrier billing SDK, which this machine can not have. It takes no payment: every
 * order is answered unpaid, unless a test's own call to answerPaid says otherwise.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public final class Purchase {
    /** The code of a paid order. */
    public static final int PAID = 102;
    /** The code of an order that was not paid. */
    public static final int NOT_PAID = 401;

    private static final Purchase instance = new Purchase();
    private static boolean paid = false;

    private String appId;

    public static Purchase getInstance() {
        return instance;
    }

    /** For tests only: answer the next orders paid (true) or unpaid (false). */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(appId == null ? NOT_PAID : 0);
    }

    public String order(Context context, String payCode, OnPurchaseListener listener) {
        if (paid) {
            HashMap map = new HashMap();
            map.put("Paycode", payCode);
            listener.onBillingFinish(PAID, map);
        } else {
            listener.onBillingFinish(NOT_PAID, null);
        }
        return null;
    }
}
