/*
 * Stand-in for the Cast framework's live stream seek bar controller that the project's
 * expanded controller uses: for a live stream the live bar, which can't be dragged, takes the place
 * of the seek bar and shows its progress.
 */
package com.google.android.gms.internal;

import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class LiveSeekBarController extends UIController {
    private final SeekBar liveSeekBar;
    private final SeekBar seekBar;

    public LiveSeekBarController(SeekBar liveSeekBar, SeekBar seekBar) {
        this.liveSeekBar = liveSeekBar;
        this.seekBar = seekBar;
        liveSeekBar.setEnabled(false);
    }

    @Override
    public void onMediaStatusUpdated() {
        RemoteMediaClient client = getRemoteMediaClient();
        boolean live = client != null && client.hasMediaSession() && client.isLiveStream();
        liveSeekBar.setVisibility(live ? View.VISIBLE : View.GONE);
        seekBar.setVisibility(live ? View.INVISIBLE : View.VISIBLE);
        if (live) {
            liveSeekBar.setMax((int) client.getStreamDuration());
            liveSeekBar.setProgress((int) client.getApproximateStreamPosition());
        }
    }
}
