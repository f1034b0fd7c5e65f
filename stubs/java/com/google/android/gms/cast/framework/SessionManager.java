/*
 * Stand-in for the Cast framework's SessionManager: holds the current session and tells the
 * listeners, on the calling (main) thread, when one starts or ends.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and ends sessions at once on the calling thread and tells listeners only onSessionStarted
 * and onSessionEnded, with error always 0, whereas the real manager connects asynchronously and
 * also reports the starting, ending and failing steps; onSessionResumed is never called here.
 */
public class SessionManager {
    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private final List<Class<?>> sessionClasses = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add(listener);
        sessionClasses.add(sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener && sessionClasses.get(i) == sessionClass) {
                listeners.remove(i);
                sessionClasses.remove(i);
            }
        }
    }

    /** Connects to the device: a new session, started at once. */
    void startSession(CastDevice device) {
        if (currentSession != null) {
            endCurrentSession(true);
        }
        CastSession session = new CastSession(device);
        session.connected = true;
        currentSession = session;
        String sessionId = String.valueOf(++sessionCount);
        for (SessionManagerListener listener : listenersFor(session)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        currentSession = null;
        session.connected = false;
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        for (SessionManagerListener listener : listenersFor(session)) {
            listener.onSessionEnded(session, 0);
        }
    }

    private List<SessionManagerListener> listenersFor(Session session) {
        List<SessionManagerListener> found = new ArrayList<>();
        for (int i = 0; i < listeners.size(); i++) {
            if (sessionClasses.get(i).isInstance(session)) {
                found.add(listeners.get(i));
            }
        }
        return found;
    }
}
