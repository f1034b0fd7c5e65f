/* Stand-in for Google Play services' Preconditions: state and thread checks. */
package com.google.android.gms.common.internal;

import android.os.Looper;

/**
 * Either check throws IllegalStateException when it fails.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkMainThread(String errorMessage) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
