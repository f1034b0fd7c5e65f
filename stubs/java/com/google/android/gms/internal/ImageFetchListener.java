/*
 * Stand-in for the Cast framework's image fetch callback that the project's expanded
 * controller uses: gets the fetched bitmap (null when the fetch failed).
 */
package com.google.android.gms.internal;

import android.graphics.Bitmap;

public interface ImageFetchListener {
    void onImageFetched(Bitmap bitmap);
}
