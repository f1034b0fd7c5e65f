/*
 * Builds the Cast framework configuration: the receiver application id, a media notification with
 * four buttons, and ExpandedControlsActivity as both the notification's target and the expanded
 * controller. getAdditionalSessionProviders adds no session types beyond the Cast one.
 */
package com.ixnelor.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add("com.google.android.gms.cast.framework.action.REWIND");
        buttonActions.add("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK");
        buttonActions.add("com.google.android.gms.cast.framework.action.FORWARD");
        buttonActions.add("com.google.android.gms.cast.framework.action.STOP_CASTING");

        NotificationOptions.Builder notificationBuilder = new NotificationOptions.Builder();
        notificationBuilder.setTargetActivityClassName(ExpandedControlsActivity.class.getName());
        // The int array holds indices into buttonActions for the notification's compact view, so 1
        // and 3 pick TOGGLE_PLAYBACK and STOP_CASTING.
        NotificationOptions.Builder actionsBuilder = notificationBuilder.setActions(buttonActions, new int[] {1, 3});
        // The rewind and forward buttons each jump 30000 ms, which is 30 seconds.
        actionsBuilder.setSkipStepMs(30000L);
        NotificationOptions notificationOptions = actionsBuilder.build();

        CastMediaOptions.Builder mediaBuilder = new CastMediaOptions.Builder();
        mediaBuilder.setNotificationOptions(notificationOptions);
        mediaBuilder.setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName());
        CastMediaOptions mediaOptions = mediaBuilder.build();

        CastOptions.Builder castBuilder = new CastOptions.Builder();
        castBuilder.setReceiverApplicationId("CC1AD845");
        castBuilder.setCastMediaOptions(mediaOptions);
        return castBuilder.build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null registers no session providers besides the Cast one.
        return null;
    }
}
