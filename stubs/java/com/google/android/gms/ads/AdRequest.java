/*
 * Stand-in for Google Mobile Ads' AdRequest: a request for an ad. There is no ad network here, so
 * every request goes unfilled (ERROR_CODE_NO_FILL) and what it names is never read.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
