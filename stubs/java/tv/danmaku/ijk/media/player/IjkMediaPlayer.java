// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), a native decoder that is
// not served. It decodes nothing: prepareAsync asks for the data source over HTTP(S) with the
// headers it was given and the user_agent option as User-Agent, and reports prepared (a 1280x720
// picture) when the source answers 2xx, MEDIA_ERROR_UNKNOWN (extra: the HTTP status, 0 when none)
// when it does not; it speaks no other protocol, so rtmp and other schemes report the error.
// Listeners run on the main thread. The position runs with the clock while playing; a title lasts
// 60 s and then completes, a live stream (option live_streaming=1) has no duration.
// The options it got and the headers it sent are public fields, and the notifyOn* methods (the
// library's names; protected there) are public so a test can read and drive the player.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final long TITLE_DURATION = 60000;

    /** The options by name, as setOption got them. */
    public final Map<String, String> options = new HashMap<>();
    /** The request headers of the last prepareAsync (sent when the source is HTTP). */
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private Map<String, String> sourceHeaders;
    private SurfaceHolder display;
    private boolean screenOnWhilePlaying;
    // Each prepare, stop, reset and release starts a new session; answers to older ones are dropped.
    private int session;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long startedAt;
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            notifyOnCompletion();
        }
    };

    public void setOption(int category, String name, long value) {
        options.put(name, String.valueOf(value));
    }

    public void setOption(int category, String name, String value) {
        options.put(name, value);
    }

    public static void native_profileEnd() {
        // No native profiler runs here, so there is nothing to end.
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        dataSource = uri.toString();
        sourceHeaders = headers == null ? null : new HashMap<>(headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        dataSource = path;
        sourceHeaders = null;
    }

    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        display = sh;
    }

    @Override
    public void prepareAsync() {
        final int current = ++session;
        final String source = dataSource;
        headers.clear();
        if (options.containsKey("user_agent")) {
            headers.put("User-Agent", options.get("user_agent"));
        }
        if (sourceHeaders != null) {
            headers.putAll(sourceHeaders);
        }
        final Map<String, String> sent = new HashMap<>(headers);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = request(source, sent);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != session) {
                            return;
                        }
                        if (code / 100 != 2) {
                            notifyOnError(MEDIA_ERROR_UNKNOWN, code);
                            return;
                        }
                        // Nothing is decoded, so the picture has a fixed size.
                        prepared = true;
                        videoWidth = 1280;
                        videoHeight = 720;
                        videoSarNum = 1;
                        videoSarDen = 1;
                        if (onVideoSizeChangedListener != null) {
                            onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, videoWidth, videoHeight, videoSarNum, videoSarDen);
                        }
                        notifyOnPrepared();
                    }
                });
            }
        }).start();
    }

    /** The HTTP status a GET of the source answers, or 0 when it can't be asked. */
    private static int request(String source, Map<String, String> headers) {
        if (source == null || !source.matches("(?i)https?://.*")) {
            return 0;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            return connection.getResponseCode();
        } catch (IOException | RuntimeException e) {
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        long duration = getDuration();
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (duration > 0) {
            mainHandler.postDelayed(completion, duration - position);
        }
        keepScreenOn();
    }

    @Override
    public void pause() {
        halt();
    }

    @Override
    public void stop() {
        halt();
        prepared = false;
        session++;
    }

    @Override
    public void reset() {
        stop();
        position = 0;
        videoWidth = 0;
        videoHeight = 0;
        videoSarNum = 0;
        videoSarDen = 0;
        dataSource = null;
        sourceHeaders = null;
    }

    @Override
    public void release() {
        stop();
        display = null;
    }

    /** Stops the clock where it is. */
    private void halt() {
        position = getCurrentPosition();
        playing = false;
        mainHandler.removeCallbacks(completion);
        keepScreenOn();
    }

    private void keepScreenOn() {
        if (display != null) {
            display.setKeepScreenOn(screenOnWhilePlaying && playing);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /** A live stream can't seek. */
    @Override
    public void seekTo(long msec) {
        long duration = getDuration();
        if (duration == 0) {
            return;
        }
        boolean wasPlaying = playing;
        halt();
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) {
            start();
        }
    }

    @Override
    public long getCurrentPosition() {
        long current = position + (playing ? SystemClock.uptimeMillis() - startedAt : 0);
        long duration = getDuration();
        return duration > 0 ? Math.min(current, duration) : current;
    }

    @Override
    public long getDuration() {
        if (!prepared || "1".equals(options.get("live_streaming"))) {
            return 0;
        }
        return TITLE_DURATION;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoSarNum() {
        return videoSarNum;
    }

    @Override
    public int getVideoSarDen() {
        return videoSarDen;
    }

    /** Nothing is heard, so the stream type changes nothing. */
    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        keepScreenOn();
    }

    @Override
    public MediaInfo getMediaInfo() {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.mVideoDecoderImpl = "1".equals(options.get("mediacodec")) ? "MediaCodec" : "avcodec";
        return mediaInfo;
    }

    public void notifyOnPrepared() {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    public void notifyOnCompletion() {
        halt();
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    public boolean notifyOnError(int what, int extra) {
        halt();
        return onErrorListener != null && onErrorListener.onError(this, what, extra);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /** Nothing is buffered, so no buffering is reported. */
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Nothing is decoded or buffered, so no info is reported. */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }
}
