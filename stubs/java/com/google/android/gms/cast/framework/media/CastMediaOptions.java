/*
 * Stand-in for the Cast framework's CastMediaOptions: the stand-in device reads none of the
 * options, so the builder keeps nothing.
 */
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    public static final class Builder {
        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String expandedControllerActivityClassName) {
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions();
        }
    }
}
