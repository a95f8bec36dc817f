/*
 * Parses a slide feed from a URL given by the caller into a SlideShow that holds the channel's
 * title, link and description plus a list of SlideItems. parse scans the document for channel
 * start tags, loadSlides walks one channel's children, and loadSlideItem walks one item's
 * children. Each helper returns with the parser on its element's end tag, so the caller's next()
 * carries on after it. A later channel replaces the result of an earlier one.
 */
package com.tv.artcasttv.data;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Simple XML Pull Parser for the slide show feed
 */
public class XmlPullSlides {

    /**
     * The private constructor is called only from loadSlideItem, which passes null for mTitle,
     * mUrl and mMedium, so those fields stay null.
     */
    public static class SlideItem {
        public String title = null;
        public String link = null;

        public String mTitle = null;
        public String mUrl = null;
        public String description = null;
        public String mMedium = null;

        private SlideItem(String title, String link, String mTitle,String mUrl,String mMedium,String description) {
            this.title = title;
            this.link = link;

            this.mTitle = mTitle;
            this.mUrl = mUrl;
            this.mMedium = mMedium;
            this.description = description;
        }
    }


    /**
     * A channel's header fields plus its items in document order.
     */
    public static class SlideShow {
        public String title = null;
        public String link = null;
        public String description = null;

        public List<SlideItem> items;

        private SlideShow(String title, String link, String description) {
            this.title = title;
            this.link = link;
            this.description = description;

            this.items = new ArrayList<SlideItem>();
        }

        public void addChannel(SlideItem channel) {
            items.add(channel);
        }
    }

    /**
     * Parses the slide show feed at the given URL
     * @throws IOException
     * @throws XmlPullParserException
     */
    public SlideShow parse(String slidesFeed) throws XmlPullParserException, IOException {
        Log.e("pullslides", slidesFeed);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        InputStream rssInput = new URL(slidesFeed).openStream();
        try {
            xpp.setInput(rssInput, null);
            // loop till end of xml
            int eventType = xpp.next();

            // Stays null if the document has no channel element.
            SlideShow show = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if ((eventType == XmlPullParser.START_TAG) && "channel".equals(xpp.getName())) {
                    Log.e("pullslides", "channel");
                    // Scanning goes on after the channel, so when there are several channels, the
                    // last one parsed is returned.
                    show = loadSlides(xpp);
                }
                eventType = xpp.next();
            }
            return show;
        } finally {
            rssInput.close();
        }
    }

    private SlideShow loadSlides(XmlPullParser xpp) throws XmlPullParserException, IOException {
        SlideShow show = null;
        int eventType = xpp.getEventType();

        if (eventType == XmlPullParser.START_TAG && "channel".equals( xpp.getName())) {
            eventType = xpp.next();

            String title = null;
            String description = null;
            String link = null;
            // Item children are read inside loadSlideItem, so an item's title, link or description
            // never overwrites the channel values held here.
            while (!(eventType == XmlPullParser.END_TAG && "channel".equals( xpp.getName())) ) {
                if (eventType == XmlPullParser.START_TAG && "title".equals( xpp.getName())) {
                    title = xpp.nextText();
                }

                if (eventType == XmlPullParser.START_TAG && "link".equals( xpp.getName())) {
                    link = xpp.nextText();
                }

                if (eventType == XmlPullParser.START_TAG && "description".equals( xpp.getName())) {
                    description = xpp.nextText();
                    // The show is built when the description appears, using the title and link
                    // seen so far. Title and link must therefore come first, and a second channel
                    // description would replace the show and drop items already added.
                    show = new SlideShow(title, link, description);
                }

                if (eventType == XmlPullParser.START_TAG && "item".equals( xpp.getName())) {
                    // Needs the channel description before the first item, because show is only
                    // created there. An item without a link adds a null entry.
                    show.addChannel(loadSlideItem(xpp));
                }

                eventType = xpp.next();
            }

        }

        return show;
    }

    /**
     * Collects title, description and link from one item's children, stopping at that item's end
     * tag.
     */
    private SlideItem loadSlideItem(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int eventType = xpp.getEventType();
        String title = null;
        String link = null;
        String description = null;

        if (eventType == XmlPullParser.START_TAG && "item".equals( xpp.getName())) {
            eventType = xpp.next();

            while (!(eventType == XmlPullParser.END_TAG && "item".equals( xpp.getName())) ) {

                if ((eventType == XmlPullParser.START_TAG) && "title".equals( xpp.getName())) {

                    title = xpp.nextText();

                }

                if ((eventType == XmlPullParser.START_TAG) && "description".equals( xpp.getName())) {
                    description = xpp.nextText();
                }

                if (eventType == XmlPullParser.START_TAG && "link".equals( xpp.getName())) {
                    link = xpp.nextText();
                }

                eventType = xpp.next();
            }

        }
        // The link decides whether the item is kept: without it the result is null, and any title
        // or description is discarded.
        if (link != null) {
            return new SlideItem(title, link, null, null, null, description);
        }
        return null;
    }
}
