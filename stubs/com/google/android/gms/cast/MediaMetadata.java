// Stand-in for the Google Cast framework (receiver device): metadata sent with a media load.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_PHOTO = 4;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final int mediaType;
    /**
     * Nothing stored here can be read back in this stub, which lacks the getString and getImages
     * of the Cast framework's MediaMetadata.
     */
    private final Map<String, String> strings = new HashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }
}
