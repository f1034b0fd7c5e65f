/*
 * Stand-in for the Cast framework's play/pause toggle controller that the project's
 * expanded controller uses: a click plays or pauses the device; the button shows play while paused,
 * and pause (stop for a live stream) while it plays.
 */
package com.google.android.gms.internal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.R;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

/**
 * The button is enabled only while there is a media session, and a click toggles playback only
 * then. It shows pause, or stop for a live stream, only while playing, and shows play otherwise.
 */
public class PlayPauseToggleController extends UIController {
    private final ImageView button;
    private final Activity activity;
    private final Drawable play;
    private final Drawable pause;
    private final Drawable stop;

    public PlayPauseToggleController(ImageView button, Activity activity, Drawable play, Drawable pause, Drawable stop) {
        this.button = button;
        this.activity = activity;
        this.play = play;
        this.pause = pause;
        this.stop = stop;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteMediaClient client = getRemoteMediaClient();
                if (client != null && client.hasMediaSession()) {
                    client.togglePlayback();
                }
            }
        });
    }

    @Override
    public void onMediaStatusUpdated() {
        RemoteMediaClient client = getRemoteMediaClient();
        boolean hasMedia = client != null && client.hasMediaSession();
        button.setEnabled(hasMedia);
        if (hasMedia && client.isPlaying()) {
            boolean live = client.isLiveStream();
            button.setImageDrawable(live ? stop : pause);
            button.setContentDescription(activity.getString(live ? R.string.cast_stop : R.string.cast_pause));
        } else {
            button.setImageDrawable(play);
            button.setContentDescription(activity.getString(R.string.cast_play));
        }
    }
}
