/*
 * Stand-in for the Cast framework's UIController: what a UIMediaController binds to a view. It
 * hears the session connect and end, and each change of the player's status.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class UIController {
    private RemoteMediaClient remoteMediaClient;

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public void onMediaStatusUpdated() {
    }

    public void onSessionConnected(CastSession castSession) {
        remoteMediaClient = castSession.getRemoteMediaClient();
        onMediaStatusUpdated();
    }

    public void onSessionEnded() {
        remoteMediaClient = null;
        onMediaStatusUpdated();
    }
}
