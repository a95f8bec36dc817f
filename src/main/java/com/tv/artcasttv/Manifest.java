/*
 * Holds the Android media content control permission name as a constant.
 */
package com.tv.artcasttv;

public final class Manifest
{
    public final static class permission
    {
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
