// Stand-in for the Google Cast framework (receiver device): a tap on the cast button starts a session
// with the receiver, the next tap ends it. The button's route chooser dialog is replaced by that toggle.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public final class CastButtonFactory {

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        button.setDialogFactory(new MediaRouteDialogFactory() {
            @Override
            public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
                return new SessionToggle(sessionManager);
            }
        });
    }

    /** Shown by the button in place of the chooser; showing it toggles the session, no dialog. */
    static class SessionToggle extends MediaRouteChooserDialogFragment {
        private final SessionManager sessionManager;

        SessionToggle(SessionManager sessionManager) {
            this.sessionManager = sessionManager;
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            if (sessionManager.getCurrentCastSession() == null) {
                sessionManager.startSession();
            } else {
                sessionManager.endCurrentSession();
            }
        }
    }
}
