/*
 * Stand-in for the Cast framework's UIMediaController, under the name the project's expanded
 * controller uses: binds views to the current session's RemoteMediaClient and updates them on
 * each status change, and each second while the media plays. Its owner tears it down through its
 * fields (a: the activity, b_3: the session manager, c: the bound views, d: the position texts
 * that follow a dragged seek bar, e: the listener that hears the player after the views).
 */
package com.google.android.gms.cast.framework.media.a;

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
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.internal.sr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class b implements SessionManagerListener<CastSession>, RemoteMediaClient.Listener {
    public final Activity a;
    public final SessionManager b_3;
    public final Map<View, List<UIController>> c = new LinkedHashMap<>();
    public final Set<sr> d = new HashSet<>();
    public RemoteMediaClient.Listener e;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };
    private CastSession session;
    private boolean seeking;

    public b(Activity activity) {
        a = activity;
        b_3 = CastContext.getSharedInstance(activity).getSessionManager();
        b_3.addSessionManagerListener(this, CastSession.class);
        CastSession current = b_3.getCurrentCastSession();
        if (current != null && current.isConnected()) {
            attach(current);
        }
    }

    public void a(RemoteMediaClient.Listener listener) {
        e = listener;
    }

    public void a(View view, UIController controller) {
        List<UIController> controllers = c.get(view);
        if (controllers == null) {
            controllers = new ArrayList<>();
            c.put(view, controllers);
        }
        controllers.add(controller);
        if (session != null) {
            controller.onSessionConnected(session);
        }
    }

    /** Seeks by the offset on each click of the view: a rewind (negative) or forward button. */
    public void a(View view, final long offsetMs) {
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
    public void j() {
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
        j();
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
        for (List<UIController> controllers : c.values()) {
            all.addAll(controllers);
        }
        return all;
    }

    public void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            for (sr text : d) {
                text.a(progress);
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
        j();
    }

    @Override
    public void onStatusUpdated() {
        update();
        if (e != null) {
            e.onStatusUpdated();
        }
    }

    @Override
    public void onMetadataUpdated() {
        update();
        if (e != null) {
            e.onMetadataUpdated();
        }
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        if (e != null) {
            e.onSendingRemoteMediaRequest();
        }
    }

    @Override
    public void onAdBreakStatusUpdated() {
        update();
        if (e != null) {
            e.onAdBreakStatusUpdated();
        }
    }
}
