/*
 * Stand-in for an analytics SDK, which this machine can not have: the activity reports its pause
 * and resume to it, and nothing is sent anywhere.
 */
package com.umeng.a;

import android.content.Context;

public final class a {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
