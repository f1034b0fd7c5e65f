/*
 * Stand-in for the Cast framework's UIMediaController: binds views to the current session's RemoteMediaClient and updates them on
 * each status change, and each second while the media plays. Its owner tears it down through its
 * fields (the bound views, the position texts that follow a dragged seek bar, the listener that
 * hears the player after the views).
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.internal.StreamPositionController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Refreshes its bound controllers from its own main-thread tick once a second while the media
 * plays, and skips those refreshes while a seek bar is dragged; with the player's status calls,
 * those ticks are the only refreshes. It exposes its views, position texts and post-listener as
 * public fields, which the real class does not, and detach() drops the player and tells every
 * controller the session ended. It listens only for CastSession events: a start or resume
 * reattaches to that session, and an end detaches.
 */
public class UIMediaController implements SessionManagerListener<CastSession>, RemoteMediaClient.Listener {
    public final Activity activity;
    public final SessionManager sessionManager;
    public final Map<View, List<UIController>> viewControllers = new LinkedHashMap<>();
    public final Set<StreamPositionController> positionControllers = new HashSet<>();
    public RemoteMediaClient.Listener postListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };
    private CastSession session;
    private boolean seeking;

    public UIMediaController(Activity activity) {
        this.activity = activity;
        sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        sessionManager.addSessionManagerListener(this, CastSession.class);
        CastSession current = sessionManager.getCurrentCastSession();
        if (current != null && current.isConnected()) {
            attach(current);
        }
    }

    public void setPostRemoteMediaClientListener(RemoteMediaClient.Listener listener) {
        postListener = listener;
    }

    public void bindViewToUIController(View view, UIController controller) {
        List<UIController> controllers = viewControllers.get(view);
        if (controllers == null) {
            controllers = new ArrayList<>();
            viewControllers.put(view, controllers);
        }
        controllers.add(controller);
        if (session != null) {
            controller.onSessionConnected(session);
        }
    }

    /** Seeks by the offset on each click of the view: a rewind (negative) or forward button. */
    public void bindViewToSeekOffset(View view, final long offsetMs) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteMediaClient client = session == null ? null : session.getRemoteMediaClient();
                if (client != null && client.hasMediaSession()) {
                    client.seek(client.getApproximateStreamPosition() + offsetMs);
                }
            }
        });
    }

    /** Unbinds the views from the player. */
    public void detach() {
        if (session == null) {
            return;
        }
        handler.removeCallbacks(tick);
        session.getRemoteMediaClient().removeListener(this);
        session = null;
        for (UIController controller : controllers()) {
            controller.onSessionEnded();
        }
    }

    private void attach(CastSession castSession) {
        detach();
        session = castSession;
        session.getRemoteMediaClient().addListener(this);
        for (UIController controller : controllers()) {
            controller.onSessionConnected(session);
        }
        update();
    }

    private void update() {
        handler.removeCallbacks(tick);
        if (!seeking) {
            for (UIController controller : controllers()) {
                controller.onMediaStatusUpdated();
            }
        }
        if (session != null && session.getRemoteMediaClient().isPlaying()) {
            handler.postDelayed(tick, 1000);
        }
    }

    private List<UIController> controllers() {
        List<UIController> all = new ArrayList<>();
        for (List<UIController> controllers : viewControllers.values()) {
            all.addAll(controllers);
        }
        return all;
    }

    public void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            for (StreamPositionController text : positionControllers) {
                text.showPosition(progress);
            }
        }
    }

    public void onSeekBarStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    public void onSeekBarStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        RemoteMediaClient client = session == null ? null : session.getRemoteMediaClient();
        if (client != null && client.hasMediaSession()) {
            client.seek(seekBar.getProgress());
        } else {
            update();
        }
    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId) {
        attach(castSession);
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
        attach(castSession);
    }

    @Override
    public void onSessionEnded(CastSession castSession, int error) {
        detach();
    }

    @Override
    public void onStatusUpdated() {
        update();
        if (postListener != null) {
            postListener.onStatusUpdated();
        }
    }

    @Override
    public void onMetadataUpdated() {
        update();
        if (postListener != null) {
            postListener.onMetadataUpdated();
        }
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        if (postListener != null) {
            postListener.onSendingRemoteMediaRequest();
        }
    }

    @Override
    public void onAdBreakStatusUpdated() {
        update();
        if (postListener != null) {
            postListener.onAdBreakStatusUpdated();
        }
    }
}
