/*
 * Records purchases as int flags in the private "Payment" shared preferences: send stores 1 under
 * a tag, and checkPurchase reads it back, with 0 for a tag never sent.
 */
package com.ly.a12.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the items the player has bought, by tag, once the billing answer grants them.
 */
public final class PaymentSender {
    private final SharedPreferences prefs;

    public PaymentSender(Context context) {
        prefs = context.getSharedPreferences("Payment", Context.MODE_PRIVATE);
    }

    public void send(String tag) {
        // commit writes synchronously, so a checkPurchase right after send already sees 1; sending
        // a tag again just writes 1 again.
        prefs.edit().putInt(tag, 1).commit();
    }

    /** 1 once the item was bought, 0 until then. */
    public int checkPurchase(String tag) {
        return prefs.getInt(tag, 0);
    }
}
