/*
 * Stand-in for the Cast framework's RemoteMediaClient: the player of the stand-in Cast device. It
 * keeps the media it was sent (getMediaInfo()), plays, pauses, seeks and mutes; a media plays for
 * the device's fixed length. Answers and listener calls come on the main thread.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches no device: a load buffers and then plays on the next turn of the main looper, every
 * request answers success (status code 0), and listeners hear onStatusUpdated one turn later,
 * whereas the real client reports the receiver's replies. Any loaded media lasts the fixed length
 * given at construction instead of its own duration. The position is the stored one plus the
 * elapsed-realtime time since the last change, capped at that length, and no ad or ad-break
 * callback is ever sent.
 */
public class RemoteMediaClient {
    private static final MediaChannelResult SUCCESS = new MediaChannelResult() {
        @Override
        public Status getStatus() {
            return new Status(0);
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final long playerLengthMs;
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    // The position at the time of the last change, and that time (SystemClock.elapsedRealtime()).
    private long position;
    private long positionTime;
    private boolean mute;

    public RemoteMediaClient(long playerLengthMs) {
        this.playerLengthMs = playerLengthMs;
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Sends the media to the device, which buffers it and then plays it from the start. */
    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
        this.mediaInfo = mediaInfo;
        setState(MediaStatus.PLAYER_STATE_BUFFERING, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(MediaStatus.PLAYER_STATE_PLAYING, 0);
                notifyListeners(true);
            }
        });
        return new PendingResult<>(SUCCESS);
    }

    public PendingResult<MediaChannelResult> play() {
        if (hasMediaSession()) {
            setState(MediaStatus.PLAYER_STATE_PLAYING, position);
        }
        return answer();
    }

    public PendingResult<MediaChannelResult> pause() {
        if (hasMediaSession()) {
            setState(MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
        }
        return answer();
    }

    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public PendingResult<MediaChannelResult> seek(long position) {
        if (hasMediaSession()) {
            setState(playerState, Math.max(0, Math.min(position, getStreamDuration())));
        }
        return answer();
    }

    public PendingResult<MediaChannelResult> stop() {
        setState(MediaStatus.PLAYER_STATE_IDLE, 0);
        return answer();
    }

    public PendingResult<MediaChannelResult> setStreamMute(boolean mute) {
        this.mute = mute;
        return answer();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaInfo == null ? null : new MediaStatus(mediaInfo, mute);
    }

    public boolean hasMediaSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isBuffering() {
        return playerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public boolean isLiveStream() {
        return mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    /** The media the app sends tell no length, so each plays for the device's fixed length. */
    public long getStreamDuration() {
        return mediaInfo == null ? 0 : playerLengthMs;
    }

    public long getApproximateStreamPosition() {
        if (!isPlaying()) {
            return position;
        }
        return Math.min(position + SystemClock.elapsedRealtime() - positionTime, getStreamDuration());
    }

    private void setState(int playerState, long position) {
        this.playerState = playerState;
        this.position = position;
        this.positionTime = SystemClock.elapsedRealtime();
    }

    private PendingResult<MediaChannelResult> answer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(false);
            }
        });
        return new PendingResult<>(SUCCESS);
    }

    private void notifyListeners(boolean metadataChanged) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
            if (metadataChanged) {
                listener.onMetadataUpdated();
            }
        }
    }
}
