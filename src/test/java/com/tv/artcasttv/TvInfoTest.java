/*
 * Opens FullscreenInfoActivity with the extras a calling screen sends and checks its labels,
 * thumbnail, focus drawing, favourite toggle and the screen that play opens. open() builds the
 * intent from a type, feed path, title, id, thumb path and optional key/value pairs, then keeps
 * the activity in info for the other helpers. enter() focuses a view and sends a D-pad centre down
 * and up, so the activity's key handling triggers the action. shows() and drawn() read pixels from
 * rendered bitmaps to check the thumbnail and the focus state. started() consumes the next
 * launched intent and checks its target class.
 */
package com.tv.artcasttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** FullscreenInfoActivity on a TV, with the extras ArtcastHome and OneCategory send. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvInfoTest {
    /**
     * Root URL that open() prepends to feed and thumb paths.
     */
    private String base;
    private Context ctx;
    /**
     * Activity built by the latest open(); every helper reads it.
     */
    private FullscreenInfoActivity info;

    @Before
    public void setUp() {
        base = Host.startFeeds();
        ctx = RuntimeEnvironment.getApplication();
        // Out of touch mode, requestFocus succeeds on views that are focusable but not focusable
        // in touch mode, which enter() and the play-button focus check need.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Extra pairs are read two at a time, e.g. ("description", "x") becomes
     * putExtra("description", "x"); an odd count runs past the array end. DarkCaption is always
     * "0".
     */
    private void open(String type, String feed, String title, String id, String thumb, String... more) {
        Intent i = new Intent(ctx, FullscreenInfoActivity.class).putExtra("type", type).putExtra("feed", base + feed)
                .putExtra("title", title).putExtra("id", id).putExtra("thumb", base + thumb).putExtra("DarkCaption", "0");
        for (int k = 0; k < more.length; k += 2) {
            i.putExtra(more[k], more[k + 1]);
        }
        info = Robolectric.buildActivity(FullscreenInfoActivity.class, i).setup().get();
    }

    private String text(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /**
     * The requestFocus result is asserted, so a view that cannot take focus fails here instead of
     * the key going elsewhere.
     */
    private void enter(int id) {
        assertTrue(info.findViewById(id).requestFocus());
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares the bitmap's centre pixel, without alpha, with the low 24 bits of path's hash.
     */
    private boolean shows(String path) {
        ImageView v = info.findViewById(R.id.fsInfoTN);
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff) == (path.hashCode() & 0xffffff);
    }

    /** A pixel at the left edge of the drawn view, clear of its centred text. */
    private static int drawn(View v) {
        // Draws the view into a fresh ARGB bitmap, so focus-dependent drawing changes the sampled
        // pixel.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(4, v.getHeight() / 2);
    }

    private Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each call inspects the next
        // launch.
        Intent i = shadowOf(info).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A highlighted gallery shows its title, the highlight's description and the thumb ("small" read as "s3"); the play button shows focus; the favourite toggles; play records it and opens the slideshow. */
    @Test
    public void galleryInfoFavouriteAndPlay() {
        // The highlight extras are present, so the description shown comes from Bdescription and
        // not from description.
        open("slideshow", "/slides/water-lilies.xml", "Water Lilies", "imp-001", "/small/water-lilies.jpg",
                "description", "The garden pond painted from dawn to dusk.",
                "highlight_url", base + "/highlights/water-lilies.xml", "Bdescription", "Over many years the painter returned to one pond.");
        assertEquals("Water Lilies", text(R.id.Content_title));
        assertEquals("Over many years the painter returned to one pond.", text(R.id.contentDescription));
        assertTrue(Host.idleUntil(() -> shows("/s3/water-lilies.jpg")));
        assertEquals("Add to my favorites", text(R.id.FavouriteBttext));
        Button play = info.findViewById(R.id.fsInfoPB);
        // Drawing before and after focus must differ, which shows the button renders a focused
        // state.
        int unfocused = drawn(play);
        assertTrue(play.requestFocus());
        assertNotEquals(unfocused, drawn(play));

        // The favourite is stored in favlist with the id as both key and value, and removing it
        // deletes the key.
        enter(R.id.Fav);
        assertEquals("Remove from favorites", text(R.id.FavouriteBttext));
        assertEquals("Gallery added to Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("imp-001", ctx.getSharedPreferences("favlist", 0).getString("imp-001", null));
        enter(R.id.Fav);
        assertEquals("Add to my favorites", text(R.id.FavouriteBttext));
        assertEquals("Gallery Removed from Favorites", ShadowToast.getTextOfLatestToast());
        assertFalse(ctx.getSharedPreferences("favlist", 0).contains("imp-001"));

        // Play records the id in recentlist and passes feed, title and DarkCaption on unchanged.
        enter(R.id.fsInfoPB);
        assertTrue(ctx.getSharedPreferences("recentlist", 0).contains("imp-001"));
        Intent show = started(FullscreenSlideShowActivity.class);
        assertEquals(base + "/slides/water-lilies.xml", show.getStringExtra("showLink"));
        assertEquals("Water Lilies", show.getStringExtra("title"));
        assertEquals("0", show.getStringExtra("DarkCaption"));
    }

    /** A video already in favourites shows its description, its thumb and "play video"; play records it and opens the video screen. */
    @Test
    public void videoInfoFromFavouritesPlays() {
        // Pre-seeding favlist makes the toggle start in the remove state.
        ctx.getSharedPreferences("favlist", 0).edit().putString("feat-001", "feat-001").commit();
        open("video", "/media/restorer.mp4", "Inside the Restorer's Studio", "feat-001", "/full/restorer.jpg",
                "description", "How a varnished canvas gets its colour back.");
        assertEquals("Remove from favorites", text(R.id.FavouriteBttext));
        assertEquals("How a varnished canvas gets its colour back.", text(R.id.contentDescription));
        // Type "video" relabels the play button.
        assertEquals("play video", ((Button) info.findViewById(R.id.fsInfoPB)).getText().toString());
        assertTrue(Host.idleUntil(() -> shows("/full/restorer.jpg")));

        enter(R.id.fsInfoPB);
        assertTrue(ctx.getSharedPreferences("recentlist", 0).contains("feat-001"));
        Intent video = started(FullscreenVideoActivity.class);
        // For video the feed travels as feedLink rather than showLink.
        assertEquals(base + "/media/restorer.mp4", video.getStringExtra("feedLink"));
        assertEquals("Inside the Restorer's Studio", video.getStringExtra("title"));
    }

    /** An info screen opened without a type plays its feed as a slideshow. */
    @Test
    public void noTypePlaysSlideshow() {
        // putExtra with a null type still adds the key, with a null value.
        open(null, "/slides/water-lilies.xml", "Water Lilies", "imp-001", "/small/water-lilies.jpg");
        enter(R.id.fsInfoPB);
        assertEquals(base + "/slides/water-lilies.xml", started(FullscreenSlideShowActivity.class).getStringExtra("showLink"));
    }
}
