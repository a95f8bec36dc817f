// Stand-in for the Google Cast framework (receiver device): a session with the receiver. What the
// receiver gets is logged under the tag "CastReceiver", one line each:
//   "message <namespace> <text>", "load <url> <contentType> <position>", "stop".
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CastSession {
    public static final String RECEIVER_TAG = "CastReceiver";

    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient(this);
    private boolean connected = true;

    CastSession() {
    }

    public boolean isConnected() {
        return connected;
    }

    void end() {
        connected = false;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback)
            throws IOException {
        callbacks.put(namespace, callback);
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException {
        callbacks.remove(namespace);
    }

    /** The receiver of an ended session gets nothing. */
    public void sendMessage(String namespace, String message) {
        if (connected) {
            Log.i(RECEIVER_TAG, "message " + namespace + " " + message);
        }
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
