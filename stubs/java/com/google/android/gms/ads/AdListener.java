package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: hears an ad load or fail to load. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
