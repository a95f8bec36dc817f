// Stand-in for the Google Cast framework (receiver device): the custom channel callback type.
package com.google.android.gms.cast;

public final class Cast {

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
