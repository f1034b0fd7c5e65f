/*
 * Stand-in for the Cast framework's NotificationOptions: the stand-in posts no media notification,
 * so the builder keeps nothing.
 */
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    public static final class Builder {
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            return this;
        }

        public Builder setSkipStepMs(long skipStepMs) {
            return this;
        }

        public Builder setTargetActivityClassName(String targetActivityClassName) {
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions();
        }
    }
}
