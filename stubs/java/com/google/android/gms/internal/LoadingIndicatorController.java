/*
 * Stand-in for the Cast framework's loading indicator controller that the project's
 * expanded controller uses: the progress bar shows while the device buffers.
 */
package com.google.android.gms.internal;

import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class LoadingIndicatorController extends UIController {
    private final ProgressBar progressBar;

    public LoadingIndicatorController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onMediaStatusUpdated() {
        RemoteMediaClient client = getRemoteMediaClient();
        progressBar.setVisibility(client != null && client.isBuffering() ? View.VISIBLE : View.GONE);
    }
}
