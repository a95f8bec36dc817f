/*
 * Declares only an empty nested map field, shaped like the music feed's result, and a no-argument
 * constructor.
 */
package com.tv.artcasttv.data;

import java.util.LinkedHashMap;

public class XmlPullSearchFeed {

    LinkedHashMap<Integer, LinkedHashMap<Integer, String>> MusicFiles = new LinkedHashMap<Integer, LinkedHashMap<Integer, String>>();

    public XmlPullSearchFeed() {
    }
}
