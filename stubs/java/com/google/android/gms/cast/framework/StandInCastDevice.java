/*
 * Stand-in for a Cast device on the network (there is none here): the one device the cast button
 * finds, named "Sala". Its player (the session's RemoteMediaClient) gives a media that tells no
 * length of its own (every media the app sends) a fixed length of one hour.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;

public final class StandInCastDevice {
    public static final String FRIENDLY_NAME = "Sala";
    public static final long PLAYER_LENGTH_MS = 60 * 60 * 1000L;

    private StandInCastDevice() {
    }

    /** Starts a session with the device, as picking it in the cast button's dialog does. */
    public static void connect(Context context) {
        CastContext.getSharedInstance(context).getSessionManager()
                .startSession(new CastDevice(FRIENDLY_NAME));
    }

    /** Ends the current session and stops the device's player. */
    public static void disconnect(Context context) {
        CastContext.getSharedInstance(context).getSessionManager().endCurrentSession(true);
    }
}
