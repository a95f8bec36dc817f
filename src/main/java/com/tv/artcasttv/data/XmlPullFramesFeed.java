/*
 * Downloads the frames catalogue from the feed server configured at build time and returns a list
 * of image URLs. The list always starts with one fixed entry, followed by the text of each icon
 * element inside the first channel element. GetFrameContent clears the shared list and adds the
 * fixed entry. It then scans to the first channel start tag and hands the parser to
 * LoadFrameContent, which appends to the same list and returns it.
 */
package com.tv.artcasttv.data;

import com.tv.artcasttv.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class to read frames catalogue
 */
public class XmlPullFramesFeed {

    /**
     * Shared by both methods and returned by reference, so every call hands back this one instance
     * and empties what earlier callers hold.
     */
    ArrayList<String> list = new ArrayList<String>();

    public XmlPullFramesFeed() {
    }

    public ArrayList<String> GetFrameContent() throws XmlPullParserException, IOException {
        // Clearing first stops entries from an earlier call from piling up ahead of the fixed
        // entry.
        list.clear();

        list.add("http://media.example/sandbox/roku/no-frames.png");

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        InputStream rssInput = new URL(BuildConfig.FEED_SERVER + "/getframes.php").openStream();
        try {
            xpp.setInput(rssInput, null);
            // loop till end of xml
            int eventType = xpp.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "channel".equals(xpp.getName())) {
                    // Only the first channel is read; any later channel in the document is
                    // ignored.
                    return LoadFrameContent(xpp);
                }
                eventType = xpp.next();
            }
            // With no channel element, the result holds just the fixed entry.
            return list;
        } finally {
            rssInput.close();
        }
    }

    private ArrayList<String> LoadFrameContent(XmlPullParser xpp) throws XmlPullParserException, IOException {

        int eventType = xpp.getEventType();

        if (eventType == XmlPullParser.START_TAG && "channel".equals( xpp.getName())) {


            eventType = xpp.next();

            while (!(eventType == XmlPullParser.END_TAG && "channel".equals(xpp.getName()))) {
                if (eventType == XmlPullParser.START_TAG && "icon".equals(xpp.getName())) {
                    // nextText leaves the parser on the icon end tag, so the following next()
                    // moves past it.
                    list.add(xpp.nextText());
                }

                eventType = xpp.next();

            }
        }

        return list;
    }
}
