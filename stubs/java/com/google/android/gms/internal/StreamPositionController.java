/*
 * Stand-in for the Cast framework's stream position text controller that the project's
 * expanded controller uses: shows the device's position, or showPosition(ms) a position being dragged to.
 */
package com.google.android.gms.internal;

import android.text.format.DateUtils;
import android.widget.TextView;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class StreamPositionController extends UIController {
    private final TextView textView;
    private final String invalidText;

    public StreamPositionController(TextView textView, String invalidText) {
        this.textView = textView;
        this.invalidText = invalidText;
    }

    @Override
    public void onMediaStatusUpdated() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null && client.hasMediaSession()) {
            showPosition(client.getApproximateStreamPosition());
        } else {
            textView.setText(invalidText);
        }
    }

    public void showPosition(long positionMs) {
        textView.setText(DateUtils.formatElapsedTime(positionMs / 1000));
    }
}
