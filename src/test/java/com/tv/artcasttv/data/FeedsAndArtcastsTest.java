/*
 * Robolectric tests that check the app's feed readers and saved artcasts against feeds served from
 * the base URL that Host.startFeeds returns. Before each test, setUp records that base URL and
 * constructs a DataHandler over the application context; the tests then use DataHandler only
 * through its static methods. The content tests go through Xmlchannel, which is passed
 * DataHandler.GetPlayList so saved artcasts appear as the "My Artcasts" channel. They write ids
 * into the "favlist" and "recentlist" shared preferences to fill Favorites and Recently Watched.
 * The slide, music and frame tests call their own parsers directly, and some expected URLs are
 * written out in full rather than built from base.
 */
package com.tv.artcasttv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tv.artcasttv.Host;
import com.tv.artcasttv.data.Xmlchannel.ChannelItem;
import com.tv.artcasttv.data.Xmlchannel.MainChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedsAndArtcastsTest {
    /**
     * Root URL of the feed server, used to build the expected media, slide and icon URLs.
     */
    private String base;
    private Context ctx;

    @Before
    public void setUp() {
        base = Host.startFeeds();
        ctx = RuntimeEnvironment.getApplication();
        // The instance is not kept, and each later DataHandler call in the tests is static.
        new DataHandler(ctx);
    }

    /**
     * Collects item ids in channel order so a whole channel can be compared with one expected
     * list.
     */
    private static List<String> ids(MainChannel channel) {
        List<String> out = new ArrayList<>();
        for (ChannelItem item : channel.items) {
            out.add(item.id);
        }
        return out;
    }

    /**
     * Reads every channel afresh with the current saved playlist, so each call sees artcasts
     * changed earlier in the same test.
     */
    private LinkedHashMap<String, MainChannel> allContent() throws Exception {
        return new Xmlchannel().getAllContent(ctx, DataHandler.GetPlayList());
    }

    /** All content holds the carousel, the categories, each category's feed and the saved artcasts. */
    @Test
    public void allContentHoldsEveryGroup() throws Exception {
        DataHandler.ManagePlayList("starry.jpg", "Nights", true);
        // Adding and then removing gone.jpg leaves Emptied with no image, and such an artcast is
        // expected to be absent from My Artcasts, where only Nights appears.
        DataHandler.ManagePlayList("gone.jpg", "Emptied", true);
        DataHandler.ManagePlayList("gone.jpg", "Emptied", false);
        LinkedHashMap<String, MainChannel> c = allContent();
        // The key order is checked as well as the membership, from the two stored-id channels
        // first to My Artcasts last.
        assertEquals(Arrays.asList("Favorites", "Recently Watched", "Carousel", "Category", "Featured",
                "Impressionism", "Landscapes", "My Artcasts"), new ArrayList<>(c.keySet()));
        assertEquals(Arrays.asList("car-001", "car-002"), ids(c.get("Carousel")));
        assertEquals(Arrays.asList("land-001", "land-002", "land-003"), ids(c.get("Landscapes")));
        // DarkCaption is held as a string, here "1" for land-002.
        assertEquals("1", c.get("Landscapes").getItem("land-002").DarkCaption);
        // With nothing stored under favlist or recentlist, both channels are still present but
        // empty.
        assertEquals(0, c.get("Favorites").GetContentSize());
        assertEquals(0, c.get("Recently Watched").GetContentSize());
        assertEquals(Arrays.asList("Nights"), ids(c.get("My Artcasts")));
        // The icon is the image name appended to a fixed thumbnail URL, not to base.
        assertEquals("http://media.example/rokuthumb/starry.jpg", c.get("My Artcasts").items.get(0).icon);
    }

    /** A carousel video plays its video_url, a carousel picture is its image_icon; a highlight brings its description and icons. */
    @Test
    public void carouselVideoAndHighlight() throws Exception {
        LinkedHashMap<String, MainChannel> c = allContent();
        assertEquals(base + "/media/gallery-walk.mp4", c.get("Carousel").getItem("car-002").enclosure_url);
        ChannelItem slides = c.get("Carousel").getItem("car-001");
        // A picture item's enclosure_url points at its slideshow feed, while its icon is the image
        // itself.
        assertEquals(base + "/slides/night-skies.xml", slides.enclosure_url);
        assertEquals(base + "/carousel/night-skies.jpg", slides.icon);
        ChannelItem alpine = c.get("Landscapes").getItem("land-001");
        assertEquals("Painted on small panels carried up the mountain, these studies catch the few minutes when"
                + " the snow turns pink at sunrise and gold at sunset.", alpine.Bdescription);
        assertEquals(Arrays.asList(base + "/small/alpine-detail-1.jpg", base + "/small/alpine-detail-2.jpg",
                base + "/small/alpine-detail-3.jpg"), Arrays.asList(alpine.icons1, alpine.icons2, alpine.icons3));
        ChannelItem plain = c.get("Landscapes").getItem("land-002");
        // An item with no highlight leaves these fields null rather than empty.
        assertNull(plain.Bdescription);
        assertNull(plain.icons1);
    }

    /** Favorites and Recently Watched hold only the items whose id is stored in "favlist" / "recentlist". */
    @Test
    public void favoritesAndRecentFromStoredIds() throws Exception {
        // Each preference key is an item id, with the same string as its value.
        ctx.getSharedPreferences("favlist", 0).edit().putString("imp-002", "imp-002").commit();
        ctx.getSharedPreferences("recentlist", 0).edit().putString("land-003", "land-003")
                .putString("car-001", "car-001").commit();
        LinkedHashMap<String, MainChannel> c = allContent();
        assertEquals(Arrays.asList("imp-002"), ids(c.get("Favorites")));
        // car-001 is expected before land-003 although land-003 was stored first, so the result is
        // not in storage order.
        assertEquals(Arrays.asList("car-001", "land-003"), ids(c.get("Recently Watched")));
    }

    /** A search term reads the matching items into its own channel, the only one returned; no match gives none. */
    @Test
    public void search() throws Exception {
        // land-002 is marked as a favorite first, so the search is checked with a favorite stored,
        // and it still returns only its own channel.
        ctx.getSharedPreferences("favlist", 0).edit().putString("land-002", "land-002").commit();
        LinkedHashMap<String, MainChannel> found = new Xmlchannel().getSearchContent(ctx, "winter");
        assertEquals(Arrays.asList("land-002"), ids(found.get("winter")));
        assertEquals(Arrays.asList("winter"), new ArrayList<>(found.keySet()));
        // A term with no match still yields a channel under that term with zero items, not a
        // missing key.
        assertEquals(0, new Xmlchannel().getSearchContent(ctx, "nothing-here").get("nothing-here").GetContentSize());
    }

    /** XmlPullSlides reads a slideshow feed's title and each slide's title, link and description. */
    @Test
    public void slides() throws Exception {
        // parse is given a full URL and reads the feed from it.
        XmlPullSlides.SlideShow show = new XmlPullSlides().parse(base + "/slides/alpine.xml");
        assertEquals("Alpine Light", show.title);
        assertEquals(3, show.items.size());
        // Index 2 is the third of three slides, so slide order is kept.
        XmlPullSlides.SlideItem last = show.items.get(2);
        assertEquals("Sunset Ridge", last.title);
        assertEquals("http://media-host.example/large/alpine-sunset.jpg", last.link);
        assertEquals("The ridge turning gold, oil on panel", last.description);
    }

    /** XmlPullMusicFeed sorts tracks into Chillout (0), classical (1, only "Classical" files) and new_age (2). */
    @Test
    public void music() throws Exception {
        // The outer keys are genre codes, and the inner maps' values are track URLs in feed order.
        LinkedHashMap<Integer, LinkedHashMap<Integer, String>> music = new XmlPullMusicFeed().GetMusicContent();
        assertEquals(Arrays.asList(0, 1, 2), new ArrayList<>(music.keySet()));
        assertEquals(Arrays.asList(base + "/media/chillout-drift.mp3", base + "/media/chillout-harbour.mp3"),
                new ArrayList<>(music.get(0).values()));
        assertEquals(Arrays.asList(base + "/media/Classical-nocturne.mp3", base + "/media/Classical-string-quartet.mp3"),
                new ArrayList<>(music.get(1).values()));
        // tides comes before meadow, so the tracks are not sorted by name.
        assertEquals(Arrays.asList(base + "/media/new-age-tides.mp3", base + "/media/new-age-meadow.mp3"),
                new ArrayList<>(music.get(2).values()));
    }

    /** XmlPullFramesFeed lists "no frames" first, then the feed's frames. */
    @Test
    public void frames() throws Exception {
        assertEquals(Arrays.asList("http://media.example/sandbox/roku/no-frames.png",
                "http://frames.example/frames/gold-leaf.png", "http://frames.example/frames/walnut.png",
                "http://frames.example/frames/gallery-white.png"), new XmlPullFramesFeed().GetFrameContent());
    }

    /** Artcasts are kept across restarts; an image is added and removed, its artcast found, an artcast deleted. */
    @Test
    public void artcasts() {
        DataHandler.ManagePlayList("a.jpg", "Mine", true);
        DataHandler.ManagePlayList("b.jpg", "Mine", true);
        DataHandler.ManagePlayList("c.jpg", "Other", true);
        // Building a new DataHandler stands in for a restart, and the playlist must come back with
        // the same artcasts and image order.
        new DataHandler(ctx);
        assertEquals("{Mine=[a.jpg, b.jpg], Other=[c.jpg]}", DataHandler.GetPlayList().toString());
        // GetPlayListName gives the artcast that holds an image, and the empty string once the
        // image is in none.
        assertEquals("Other", DataHandler.GetPlayListName("c.jpg"));
        DataHandler.ManagePlayList("a.jpg", "Mine", false);
        // Removing an image from an artcast that does not exist is expected not to throw.
        DataHandler.ManagePlayList("c.jpg", "Nowhere", false);
        assertEquals("", DataHandler.GetPlayListName("a.jpg"));
        DataHandler.RemoveArtcast("Other");
        // The keys of GetPlayListKeys are the artcast names that remain.
        assertEquals(Arrays.asList("Mine"), new ArrayList<>(DataHandler.GetPlayListKeys().keySet()));
        assertEquals("{Mine=[b.jpg]}", DataHandler.GetPlayList().toString());
    }
}
