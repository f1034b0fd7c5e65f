/* Stand-in for the Cast framework's MediaStatus: the state of a Cast device's player. */
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    private final MediaInfo mediaInfo;
    private final boolean mute;

    public MediaStatus(MediaInfo mediaInfo, boolean mute) {
        this.mediaInfo = mediaInfo;
        this.mute = mute;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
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
