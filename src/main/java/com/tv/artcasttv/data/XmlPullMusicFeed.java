/*
 * Downloads the audio catalogue and files each url text into one of three genre maps, keyed 0, 1
 * and 2 in an outer map. Each inner map is keyed by insertion order 0, 1, 2 and so on. The maps
 * are fields that are never cleared, so repeated calls to GetMusicContent append to the same maps
 * and return the same outer instance. Within an item, a url counts only if it comes before its
 * type element.
 */
package com.tv.artcasttv.data;

import com.tv.artcasttv.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class to read music catalogue
 */
public class XmlPullMusicFeed {
    /**
     * Outer keys 0, 1 and 2 always point at MusicType0, MusicType1 and MusicType2, which hold the
     * Chillout, classical and new_age urls.
     */
    LinkedHashMap<Integer, LinkedHashMap<Integer, String>> MusicFiles = new LinkedHashMap<Integer, LinkedHashMap<Integer, String>>();
    LinkedHashMap<Integer, String> MusicType0 = new LinkedHashMap<Integer, String>();
    LinkedHashMap<Integer, String> MusicType1 = new LinkedHashMap<Integer, String>();
    LinkedHashMap<Integer, String> MusicType2 = new LinkedHashMap<Integer, String>();

    public XmlPullMusicFeed() {
    }

    public LinkedHashMap<Integer, LinkedHashMap<Integer, String>> GetMusicContent() throws XmlPullParserException, IOException {


        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        InputStream rssInput = new URL(BuildConfig.FEED_SERVER + "/audio_feed.php").openStream();
        try {
            xpp.setInput(rssInput, null);
            // loop till end of xml
            int eventType = xpp.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "channel".equals(xpp.getName())) {
                    return LoadContent(xpp);
                }
                eventType = xpp.next();
            }

            // With no channel, the three maps are returned as they stand: empty on a first call,
            // otherwise holding earlier results.
            MusicFiles.put(0, MusicType0);
            MusicFiles.put(1, MusicType1);
            MusicFiles.put(2, MusicType2);
            return MusicFiles;
        } finally {
            rssInput.close();
        }
    }

    private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> LoadContent(XmlPullParser xpp) throws XmlPullParserException, IOException {

        int eventType = xpp.getEventType();

        if (eventType == XmlPullParser.START_TAG && "channel".equals( xpp.getName())) {


            eventType = xpp.next();
            // Holds the latest url text until a type element files it, so the url must come before
            // the type in the document.
            String music = "";

            while (!(eventType == XmlPullParser.END_TAG && "channel".equals(xpp.getName()))) {
                if (eventType == XmlPullParser.START_TAG && "url".equals(xpp.getName())) {
                    music = xpp.nextText();
                }

                if (eventType == XmlPullParser.START_TAG && "type".equals(xpp.getName())) {
                    String type = xpp.nextText();

                    if(!music.equals("")) {
                        if (type.equals("Chillout")) {
                            // Using the current size as the key gives consecutive keys, because
                            // nothing is ever removed; the third Chillout url gets key 2.
                            MusicType0.put(MusicType0.size(), music);
                        } else if (type.equals("classical")) {
                            // The check is case-sensitive: a classical-typed url is kept only if
                            // its own text contains "Classical".
                            if (music.contains("Classical")) {
                                MusicType1.put(MusicType1.size(), music);
                            }
                        } else if (type.equals("new_age")) {
                            // Any type other than these three exact strings discards the url.
                            MusicType2.put(MusicType2.size(), music);
                        }
                    }
                    // Each url is filed once; an item with a type but no url files nothing.
                    music = "";
                }
                eventType = xpp.next();

            }
        }

        // Re-putting the same instances keeps key order 0, 1, 2 and is harmless on repeated calls.
        MusicFiles.put(0, MusicType0);
        MusicFiles.put(1, MusicType1);
        MusicFiles.put(2, MusicType2);


        return MusicFiles;
    }
}
