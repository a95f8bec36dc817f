// Stand-in for the Google Cast framework (receiver device): plays media on the receiver; each load
// is logged under "CastReceiver" (see CastSession) and followed by a status update on the main looper.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastSession;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final CastSession session;
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;

    public RemoteMediaClient(CastSession session) {
        this.session = session;
    }

    public void load(MediaInfo info) {
        load(info, true, 0);
    }

    /**
     * autoplay is ignored and playPosition is only logged; a disconnected session drops the call,
     * and nothing is returned, unlike the Cast framework's load, which returns a PendingResult.
     */
    public void load(MediaInfo info, boolean autoplay, long playPosition) {
        if (!session.isConnected()) {
            return;
        }
        mediaInfo = info;
        Log.i(CastSession.RECEIVER_TAG,
                "load " + info.getContentId() + " " + info.getContentType() + " " + playPosition);
        postStatusUpdate();
    }

    public void stop() {
        if (!session.isConnected()) {
            return;
        }
        mediaInfo = null;
        Log.i(CastSession.RECEIVER_TAG, "stop");
        postStatusUpdate();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void postStatusUpdate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only onStatusUpdated is ever fired by this stub; the other Callback methods are
                // never called.
                for (Callback c : new ArrayList<>(callbacks)) {
                    c.onStatusUpdated();
                }
            }
        });
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }
    }
}
