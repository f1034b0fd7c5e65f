/* Stand-in for the Cast framework's CastSession: a session with a Cast device and its player. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final CastDevice castDevice;
    private final String receiverApplicationId;
    private final RemoteMediaClient remoteMediaClient;

    CastSession(CastDevice castDevice, String receiverApplicationId) {
        this.castDevice = castDevice;
        this.receiverApplicationId = receiverApplicationId;
        this.remoteMediaClient = new RemoteMediaClient(StandInCastDevice.PLAYER_LENGTH_MS);
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    /** The receiver application the device runs for this session (from the CastOptions). */
    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
