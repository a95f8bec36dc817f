// Stand-in for the Google Cast framework (receiver device): an image URL in media metadata.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
