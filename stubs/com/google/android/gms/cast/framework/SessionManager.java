// Stand-in for the Google Cast framework (receiver device): starts and ends the one receiver session.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener,
                                          Class<CastSession> sessionClass) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener,
                                             Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /**
     * Package-private and argument-free in this stub, while the Cast framework's public
     * startSession takes an Intent.
     */
    void startSession() {
        CastSession session = new CastSession();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionStarting(session);
        }
        currentSession = session;
        String sessionId = "session-" + (++sessionCount);
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionStarted(session, sessionId);
        }
    }

    /**
     * Takes no stopCasting flag here, unlike the framework's endCurrentSession(boolean).
     */
    void endCurrentSession() {
        CastSession session = currentSession;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionEnding(session);
        }
        session.end();
        currentSession = null;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionEnded(session, 0);
        }
    }
}
