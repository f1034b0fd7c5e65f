/* Stand-in for the Cast framework's MediaStatus: the state of a Cast device's player. */
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    private final MediaInfo mediaInfo;
    private final int playerState;
    private final long streamPosition;
    private final boolean mute;

    public MediaStatus(MediaInfo mediaInfo, int playerState, long streamPosition, boolean mute) {
        this.mediaInfo = mediaInfo;
        this.playerState = playerState;
        this.streamPosition = streamPosition;
        this.mute = mute;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public boolean isMute() {
        return mute;
    }

    /** The stand-in device plays no ads. */
    public boolean isPlayingAd() {
        return false;
    }

    /** The ad clip playing now: none, the stand-in device plays no ads. */
    public AdBreakClipInfo getCurrentAdBreakClip() {
        return null;
    }
}
