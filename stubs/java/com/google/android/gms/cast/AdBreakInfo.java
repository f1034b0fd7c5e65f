/* Stand-in for the Cast framework's AdBreakInfo: an ad break at a position of a media. */
package com.google.android.gms.cast;

public class AdBreakInfo {
    private final long playbackPositionInMs;

    public AdBreakInfo(long playbackPositionInMs) {
        this.playbackPositionInMs = playbackPositionInMs;
    }

    public long getPlaybackPositionInMs() {
        return playbackPositionInMs;
    }
}
