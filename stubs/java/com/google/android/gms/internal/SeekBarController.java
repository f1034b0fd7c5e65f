/*
 * Stand-in for the Cast framework's seek bar controller that the project's expanded
 * controller uses: the bar's range is the media's duration and its progress the position (ms).
 */
package com.google.android.gms.internal;

import android.widget.SeekBar;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class SeekBarController extends UIController {
    private final SeekBar seekBar;

    public SeekBarController(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        this.seekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    public void onMediaStatusUpdated() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null && client.hasMediaSession()) {
            seekBar.setMax((int) client.getStreamDuration());
            seekBar.setProgress((int) client.getApproximateStreamPosition());
        } else {
            seekBar.setMax(1);
            seekBar.setProgress(0);
        }
    }
}
