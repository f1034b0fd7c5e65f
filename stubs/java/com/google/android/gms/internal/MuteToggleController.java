/*
 * Stand-in for the Cast framework's mute toggle controller that the project's expanded
 * controller uses: a click mutes or unmutes the device; the button is selected while muted.
 */
package com.google.android.gms.internal;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.R;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

/**
 * A click flips the stream's mute from the last status. With no status, the button is disabled and
 * clicks do nothing.
 */
public class MuteToggleController extends UIController {
    private final ImageView button;
    private final Activity activity;

    public MuteToggleController(ImageView button, Activity activity) {
        this.button = button;
        this.activity = activity;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteMediaClient client = getRemoteMediaClient();
                MediaStatus status = client == null ? null : client.getMediaStatus();
                if (status != null) {
                    client.setStreamMute(!status.isMute());
                }
            }
        });
    }

    @Override
    public void onMediaStatusUpdated() {
        RemoteMediaClient client = getRemoteMediaClient();
        MediaStatus status = client == null ? null : client.getMediaStatus();
        boolean mute = status != null && status.isMute();
        button.setEnabled(status != null);
        button.setSelected(mute);
        button.setContentDescription(activity.getString(mute ? R.string.cast_unmute : R.string.cast_mute));
    }
}
