package com.google.android.gms.internal;

import android.graphics.Bitmap;

/**
 * Stand-in for the Cast framework's image fetch callback, under the name the project's expanded
 * controller uses: gets the fetched bitmap (null when the fetch failed).
 */
public interface rg {
    void a(Bitmap bitmap);
}
