/*
 * FrameLayout that plays a video URI with ijkplayer onto a RenderView and implements
 * MediaPlayerControl so a PlayerController can drive it. openVideo needs both a URI and a surface
 * holder. It is called from setVideoSource, or from the resolver callback for non-streaming
 * sources, and also from onSurfaceCreated, so whichever arrives second actually opens the player.
 * currentState tracks what the player has reached, and targetState tracks what callers asked for.
 * start, pause and seekTo only record a request until the player is prepared, and then onPrepared
 * or onSurfaceChanged start playback once the surface size equals the video size. The internal
 * player callbacks update the state and then forward to the listeners set by the caller.
 */
package com.ixnelor.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.ixnelor.util.AppSettings;
import com.ixnelor.util.VideoUrlResolver;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private String TAG = "IjkVideoView";

    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as usable, and
     * ERROR, IDLE and PREPARING as not.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * The AspectRenderView built in init; renderView is whichever view is currently attached, and
     * setRenderView can replace it.
     */
    private AspectRenderView surfaceRenderView;
    private RenderView renderView;
    /**
     * Set by onSurfaceCreated and cleared by onSurfaceDestroyed; openVideo returns early while
     * this is null.
     */
    private RenderView.RenderHolder surfaceHolder = null;
    /**
     * Assigned in openVideo and set back to null only by release or by the next openVideo.
     */
    IMediaPlayer mediaPlayer = null;

    private Context appContext;
    private int videoSarDen;

    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    /**
     * These flags start as true and no method in this class changes them.
     */
    private boolean canPause = true;
    private boolean canSeekBackward = true;
    private boolean canSeekForward = true;

    private Uri videoUri;
    /**
     * Position kept from seekTo while the player is not yet usable, then applied after
     * preparation; setVideoSource resets it to 0.
     */
    private int seekWhenPrepared;

    private Map<String, String> requestHeaders;
    private Map<String, String> playerOptions;

    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private int surfaceHeight;
    private int videoWidth;
    private int videoSarNum;
    private int videoHeight;
    private int surfaceWidth;
    private int videoRotation;
    private int bufferPercentage;

    /**
     * init picks ASPECT_RATIO_MODES[3], which is 4, and each attached render view receives the
     * value through setAspectRatio.
     */
    private int aspectRatio;
    private static final int[] ASPECT_RATIO_MODES = {0, 1, 2, 4, 5};

    /**
     * Set through setStreaming, and read by both setVideoSource and openVideo.
     */
    private boolean streaming = false;
    private boolean hwDecode = false;
    /**
     * Overlay-format value used unless the pixel_format preference is on; setPixelFormat replaces
     * it before the next openVideo.
     */
    private int pixelFormat = 909203026;
    private PlayerController mediaController;

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    /**
     * Keeps the application context for AudioManager lookups and attaches the default render view
     * before any source can be set.
     */
    private void init(Context context) {
        aspectRatio = ASPECT_RATIO_MODES[3];
        appContext = context.getApplicationContext();
        surfaceRenderView = new AspectRenderView(getContext());
        setRenderView(surfaceRenderView);
        videoWidth = 0;
        videoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    public AspectRenderView getSurfaceRenderView() {
        return surfaceRenderView;
    }

    public RenderView getRenderView() {
        return renderView;
    }

    /**
     * The old view first loses the player's display and the render callback, so its later surface
     * events no longer reach this class. A null argument only removes the current view. The known
     * video size, sample aspect ratio and rotation are replayed onto the new view, so swapping
     * views mid-playback keeps the geometry.
     */
    public void setRenderView(RenderView newRenderView) {
        if (renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }

            View renderUIView = renderView.getView();
            renderView.removeRenderCallback(renderCallback);
            renderView = null;
            removeView(renderUIView);
        }

        if (newRenderView == null) {
            return;
        }

        renderView = newRenderView;
        newRenderView.setAspectRatio(aspectRatio);
        if (videoWidth > 0 && videoHeight > 0) {
            newRenderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            newRenderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }

        View renderUIView = renderView.getView();
        FrameLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView);
        // Surface events from the new view come through renderCallback, which stores the holder
        // and opens the video.
        renderView.addRenderCallback(renderCallback);
        renderView.setVideoRotation(videoRotation);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        setVideoSource(uri, null, null);
    }

    /**
     * Clearing seekWhenPrepared stops a pending seek from an earlier source carrying over to this
     * one.
     */
    public final void setVideoSource(Uri uri, Map<String, String> headers, Map<String, String> options) {
        videoUri = uri;
        requestHeaders = headers;
        playerOptions = options;
        seekWhenPrepared = 0;

        // Streaming sources skip VideoUrlResolver and open the given URI as it is.
        if(streaming) {
            openVideo();
            requestLayout();
            invalidate();
            return;
        }

        // Non-streaming sources are passed through VideoUrlResolver before opening
        new VideoUrlResolver(videoUri, new VideoUrlResolver.VideoCallback() {
            @Override
            public void onVideoFound(Uri uri) {
                // The resolved URI replaces videoUri before the player is opened.
                videoUri = uri;
                openVideo();
                requestLayout();
                invalidate();
            }

            @Override
            public void onFailure() {
                // On failure the original URI is opened unchanged.
                openVideo();
                requestLayout();
                invalidate();
            }
        }, headers);
    }

    /**
     * Does nothing without a player. Unlike openVideo's teardown, this also resets targetState, so
     * a pending start request is dropped.
     */
    public final void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Returns quietly until both a URI and a surface holder exist. A previous player is reset and
     * released first, but targetState is kept, so a start requested earlier still takes effect
     * after preparation. Audio focus is requested before the new player is built.
     */
    public final void openVideo() {
        if (videoUri == null || surfaceHolder == null) {
            return;
        }

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }

        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            if(videoUri != null) {
                IjkMediaPlayer player = new IjkMediaPlayer();
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "icy", 0);

                // When the pixel_format preference is on, a fixed overlay format is used and the
                // pixelFormat field is ignored.
                if (AppSettings.preferences.getBoolean("pixel_format", false)) {
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234L);
                } else {
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", pixelFormat);
                }

                // Hardware decoding is on if either the field or the hw_decode preference is true.
                if (hwDecode || AppSettings.preferences.getBoolean("hw_decode", false)) {
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                } else {
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                }

                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);

                // Live streams are marked non-seekable and all other sources seekable.
                if(streaming) {
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "live_streaming", 1);
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "seekable", 0);
                } else {
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "seekable", 1);
                }

                // The match is a case-insensitive substring test, so a header key "User-Agent"
                // becomes "user-agent" and matches. If several keys match, the last one in the
                // map's iteration order wins. The ua preference is used only when no header
                // matched and the preference is not empty.
                boolean userAgentFound = false;
                if (requestHeaders != null) {
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        if (entry.getKey().toLowerCase().contains("user-agent")) {
                            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", entry.getValue());
                            userAgentFound = true;
                        }
                    }
                }

                if (!userAgentFound) {
                    String userAgent = AppSettings.preferences.getString("ua", "");
                    if (!userAgent.isEmpty()) {
                        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", userAgent);
                    }
                }

                // Caller options are set after the built-in format options, all in the format
                // category.
                if(playerOptions != null) {
                    for (Map.Entry<String, String> entry : playerOptions.entrySet()) {
                        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, entry.getKey(), entry.getValue());
                    }
                }

                mediaPlayer = player;
            }

            // The internal callbacks are registered here; they update state and then forward to
            // the caller's listeners.
            mediaPlayer.setOnPreparedListener(preparedCallback);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionCallback);
            mediaPlayer.setOnErrorListener(errorCallback);
            mediaPlayer.setOnInfoListener(infoCallback);
            mediaPlayer.setOnBufferingUpdateListener(bufferingCallback);
            // Reset so that a new source does not report the previous source's buffering.
            bufferPercentage = 0;

            // Only the newer path passes requestHeaders; below that SDK level the headers are not
            // given to the player.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mediaPlayer.setDataSource(appContext, videoUri, requestHeaders);
            } else {
                mediaPlayer.setDataSource(videoUri.toString());
            }

            // The surface is bound before prepareAsync so that decoded frames have a target.
            bindSurface(mediaPlayer, surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();

            currentState = STATE_PREPARING;
            // The controller can be attached now because a player exists; it is enabled only after
            // preparation.
            attachMediaController();
        } catch (IOException | IllegalArgumentException ex) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorCallback.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * The previous controller is hidden before being replaced. Without a player, attaching waits
     * until openVideo.
     */
    public void setMediaController(PlayerController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            // The controller anchors to the parent when the parent is a View, and to this view
            // otherwise.
            View anchorView = this.getParent() instanceof View ? (View)this.getParent() : this;
            mediaController.setAnchorView(anchorView);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * Reads the size and sample aspect ratio from the player rather than from the arguments. They
     * are pushed to the render view only when both dimensions are non-zero.
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                }
                requestLayout();
            }
        }
    };

    /**
     * Applies any pending seek, then decides whether to start. When the video has a size, playback
     * starts here only if the surface already has exactly that size. For example, a 1280x720 video
     * on a 1920x1080 surface returns early, and onSurfaceChanged starts it once the surface
     * reports 1280x720. When the video reports a zero size, playback starts at once if it was
     * requested.
     */
    IMediaPlayer.OnPreparedListener preparedCallback = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;

            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // Copied before seekTo runs, because the state is now PREPARED, so seekTo resets
            // seekWhenPrepared to 0. The copy then decides whether to show the controller.
            int seekToPosition = seekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }

            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                    if (!(surfaceWidth == videoWidth && surfaceHeight == videoHeight)) {
                        return;
                    }

                    if (targetState == STATE_PLAYING) {
                        start();
                        if (mediaController != null) {
                            mediaController.show();
                        }
                    } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
                        if (mediaController != null) {
                            mediaController.show(0);
                        }
                    }
                }
            } else if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    /**
     * Sets both states to completed, so a later start call restarts the same player rather than
     * waiting for preparation.
     */
    private IMediaPlayer.OnCompletionListener completionCallback = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };

    /**
     * Every info event is forwarded first. The only code acted on is 10001: its extra is stored as
     * videoRotation, which setRenderView replays onto a new view, and passed to the current render
     * view. The callback always returns true.
     */
    private IMediaPlayer.OnInfoListener infoCallback = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }
            switch (what) {
                case 802:
                case 700:
                case 703:
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                case 10100:
                case 10016:
                case 10017:
                case 10002:
                case 801:
                    break;
                case 10001:
                    videoRotation = extra;
                    if (renderView != null) {
                        renderView.setVideoRotation(extra);
                    }
                    break;
                case 3:
                    break;
                case 10005:
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * With both states set to ERROR, isInPlaybackState is false, so later start, pause and seekTo
     * calls only record requests.
     */
    private IMediaPlayer.OnErrorListener errorCallback = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (mediaController != null) {
                mediaController.hide();
            }

            if (errorListener != null) {
                errorListener.onError(mediaPlayer, framework_err, impl_err);
            }
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingCallback = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * A null holder detaches the display, and a null player makes this a no-op.
     */
    private static void bindSurface(IMediaPlayer mediaPlayer, RenderView.RenderHolder holder) {
        if (mediaPlayer == null) {
            return;
        }
        if (holder == null) {
            mediaPlayer.setDisplay(null);
        } else {
            holder.bindToMediaPlayer(mediaPlayer);
        }
    }

    /**
     * Each callback ignores holders whose render view is no longer the attached one.
     */
    RenderView.RenderCallback renderCallback = new RenderView.RenderCallback() {
        @Override
        public void onSurfaceChanged(RenderView.RenderHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                return;
            }

            // The sizes are recorded even without a player, so that onPrepared can compare them to
            // the video size.
            surfaceWidth = width;
            surfaceHeight = height;
            boolean startRequested = (targetState == STATE_PLAYING);
            // sizeDiffers is true when the surface and video sizes differ. In
            // that case the start is left to a later size change.
            boolean sizeDiffers = !(videoWidth == width && videoHeight == height);
            if (mediaPlayer == null || !startRequested || sizeDiffers) {
                return;
            }

            // A pending seek is applied before playback starts.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            start();
        }

        @Override
        public void onSurfaceCreated(RenderView.RenderHolder holder) {
            if (holder.getRenderView() != renderView) {
                return;
            }

            // When a player already exists it is only rebound to the new surface; otherwise this
            // is the second trigger that opens the video.
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                bindSurface(mediaPlayer, holder);
            } else {
                openVideo();
            }
        }

        @Override
        public void onSurfaceDestroyed(RenderView.RenderHolder holder) {
            if (holder.getRenderView() != renderView) {
                return;
            }

            // The player is kept and only loses its display; playback is not paused here.
            surfaceHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (isInPlaybackState() && mediaController != null) {
            toggleMediaController();
        }
        return false;
    }

    public final void toggleMediaController() {
        if (mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
    }

    /**
     * Before preparation this only records the request; onPrepared or onSurfaceChanged start
     * playback later.
     */
    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pauses the player only when it is actually playing, but the pause request is always
        // recorded.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returns -1 while no prepared player exists.
        if (isInPlaybackState()) {
            return (int)mediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int)mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * While not playable, the last requested position is kept and applied in onPrepared or
     * onSurfaceChanged.
     */
    @Override
    public void seekTo(int pos) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(pos);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Returns 0 without a player, or else the last percentage the buffering callback reported.
        if (mediaPlayer != null) {
            return bufferPercentage;
        }
        return 0;
    }

    private boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                currentState != STATE_ERROR &&
                currentState != STATE_IDLE &&
                currentState != STATE_PREPARING);
    }

    @Override
    public boolean canPause() {
        return canPause;
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Must be set before setVideoSource, since both setVideoSource and openVideo read it.
     */
    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    /**
     * Takes effect on the next openVideo, as does setPixelFormat.
     */
    public void setHwDecode(boolean hwDecode) {
        this.hwDecode = hwDecode;
    }

    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    private int frameCount = 0;
}
