/*
 * Stand-in for the Cast framework's stream duration text controller that the project's
 * expanded controller uses: shows the media's duration, and the live indicator for a live stream.
 */
package com.google.android.gms.internal;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class StreamDurationController extends UIController {
    private final TextView textView;
    private final String invalidText;
    private final View liveIndicator;

    public StreamDurationController(TextView textView, String invalidText, View liveIndicator) {
        this.textView = textView;
        this.invalidText = invalidText;
        this.liveIndicator = liveIndicator;
    }

    @Override
    public void onMediaStatusUpdated() {
        RemoteMediaClient client = getRemoteMediaClient();
        boolean hasMedia = client != null && client.hasMediaSession();
        textView.setText(hasMedia ? DateUtils.formatElapsedTime(client.getStreamDuration() / 1000) : invalidText);
        liveIndicator.setVisibility(hasMedia && client.isLiveStream() ? View.VISIBLE : View.GONE);
    }
}
