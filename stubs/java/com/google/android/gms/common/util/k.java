/*
 * Stand-in for the Google Play services platform version checks, under the name the project's
 * expanded controller uses: is the device at least API 16 (a), 17 (b), 18 (c), 19 (d), 21 (f).
 */
package com.google.android.gms.common.util;

import android.os.Build;

public final class k {
    private k() {
    }

    public static boolean a() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean b() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean c() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean d() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean f() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
