// Stand-in for the Google Cast framework (receiver device): one per process, holds the sessions.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** CastState.CONNECTED (4) while a session is current, else CastState.NO_DEVICES_AVAILABLE (1). */
    public int getCastState() {
        return sessionManager.getCurrentCastSession() != null ? 4 : 1;
    }
}
