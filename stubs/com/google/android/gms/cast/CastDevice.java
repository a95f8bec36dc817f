// Stand-in for the Google Cast framework (receiver device): the receiver, only named by callbacks.
package com.google.android.gms.cast;

public class CastDevice {
}
