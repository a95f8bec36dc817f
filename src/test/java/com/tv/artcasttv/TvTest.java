/*
 * Runs ArtcastHome, Search and OneCategory in television UI mode with key input out of touch mode,
 * checking row contents, D-pad focus moves, scroll positions and the intents each screen launches.
 * The xxhdpi qualifier has density 3, so 640×360 dp is a 1920×1080 px screen and 960 is its
 * horizontal centre in the scroll checks. ArtcastHome.ArtCastContent is a static map, reset before
 * and after each test so loaded content cannot leak between tests. startHome() builds the home and
 * waits until its scroll content has eight children, and row() walks a fixed child path from a row
 * to its cells to read their ids. key() sends down and up and drains the looper, focused() names
 * the focused view, and started() waits for and consumes the next launch.
 */
package com.tv.artcasttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.tv.artcasttv.data.Xmlchannel;
import com.tv.artcasttv.ui.Onechannel;
import com.tv.artcasttv.ui.home.Channels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** TV mode on a 1920x1080 screen: ArtcastHome's rows, Search, OneCategory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvTest {
    /**
     * Root URL of the served feeds; expected links are built by prefixing it.
     */
    private String base;
    private Context ctx;
    /**
     * Kept so that tests can pause and resume the home to make it rebuild its rows.
     */
    private ActivityController<ArtcastHome> controller;
    private ArtcastHome home;
    /**
     * Scroll content whose children row() reads; the OneCategory test points it at that screen
     * instead.
     */
    private ViewGroup content;

    @Before
    public void setUp() {
        base = Host.startFeeds();
        ctx = RuntimeEnvironment.getApplication();
        // Resetting the static map before building any activity keeps rows from a previous test
        // out of this one.
        ArtcastHome.ArtCastContent = new LinkedHashMap<>();
        shadowOf((UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() {
        // Reset again after the test, so a failing test does not leave content behind for the next
        // class.
        ArtcastHome.ArtCastContent = new LinkedHashMap<>();
    }

    /**
     * The tests read children 0-2 as rows, 3-5 as the empty slots and 6 as the search button;
     * eight children means all of them are in place.
     */
    private void startHome() {
        controller = Robolectric.buildActivity(ArtcastHome.class).setup();
        home = controller.get();
        content = home.findViewById(R.id.scrollContent);
        assertTrue(Host.idleUntil(() -> content.getChildCount() == 8));
        // Gives delayed startup work 1.5 s of looper time before assertions about focus and
        // scroll.
        wait(1500);
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * idle() runs every task already due without advancing the clock.
     */
    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets scroll animations end and draws a frame, as the screen would. */
    private void frame() {
        wait(1000);
        View d = home.getWindow().getDecorView();
        // The bitmap is thrown away; only the draw pass matters.
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static View focus(Activity a) {
        return a.getWindow().getDecorView().findFocus();
    }

    /** The focused home cell's id, or the focused button. */
    private String focused() {
        // A home cell reports its id, an ImageButton reports "search", and anything else must be a
        // Button, whose text is returned; any other view type fails the cast.
        View f = focus(home);
        if (f instanceof Channels.SingleButton) {
            return ((Channels.SingleButton) f).id;
        }
        return f instanceof ImageButton ? "search" : ((Button) f).getText().toString();
    }

    /**
     * Takes the row's child 1, then its first child (the scroller, see the parent read in the
     * carousel tests), then that one's first child, which holds the cells.
     */
    private static ViewGroup strip(View row) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Home cells are Channels.SingleButton and OneCategory cells Onechannel.SingleButton; any
     * other child fails the cast.
     */
    private List<String> row(int index) {
        List<String> ids = new ArrayList<>();
        ViewGroup strip = strip(content.getChildAt(index));
        for (int i = 0; i < strip.getChildCount(); i++) {
            View c = strip.getChildAt(i);
            ids.add(c instanceof Channels.SingleButton ? ((Channels.SingleButton) c).id : ((Onechannel.SingleButton) c).id);
        }
        return ids;
    }

    /**
     * True only if some shown TextView under v has exactly this text.
     */
    private static boolean shows(View v, String text) {
        return !Host.views(v, TextView.class, t -> t.isShown() && text.equals(t.getText().toString())).isEmpty();
    }

    /**
     * Centre pixel without alpha; throws if the drawable is not a BitmapDrawable yet.
     */
    private static int colour(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }

    /**
     * Low 24 bits of the path's hash, the colour the tests expect an image served from that path
     * to have.
     */
    private static int served(String path) {
        return path.hashCode() & 0xffffff;
    }

    /**
     * Waits first, because some launches happen only after background work such as a search.
     */
    private Intent started(Activity a, Class<?> type) {
        assertTrue(Host.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Types the term and sends Enter down and up without idling; the caller's started() drives the
     * looper.
     */
    private Search search(String term) {
        Search s = Robolectric.buildActivity(Search.class).setup().get();
        EditText field = s.findViewById(R.id.searchTerm);
        field.setText(term);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return s;
    }

    /** The TV home shows the Carousel, Category and Featured rows, three empty slots, search and Settings. */
    @Test
    public void tvHomeShowsRows() {
        startHome();
        assertEquals(View.GONE, home.findViewById(R.id.splashScreen).getVisibility());
        assertEquals(Arrays.asList("car-001", "car-002"), row(0));
        assertEquals(Arrays.asList("cat-featured", "cat-impressionism", "cat-landscapes"), row(1));
        assertEquals(Arrays.asList("imp-001", "land-002", "feat-001"), row(2));
        for (int i = 3; i < 6; i++) {
            // Empty slots have no children and take no height, so they are invisible between rows.
            assertEquals(0, ((LinearLayout) content.getChildAt(i)).getChildCount());
            assertEquals(0, content.getChildAt(i).getHeight());
        }
        assertTrue(content.getChildAt(6) instanceof ImageButton);
        // The unfocused search button is 100 px wide; it grows to 130 when focused.
        assertEquals(100, content.getChildAt(6).getWidth());
        View window = home.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> shows(window, "Category") && shows(window, "Featured") && shows(window, "Settings")));
        // Initial focus is the second carousel cell, not the first.
        assertEquals("car-002", focused());
        ViewGroup carousel = strip(content.getChildAt(0));
        // The scroller centres the focused cell: scrollX = left − 960 + width/2, e.g. left 1400
        // and width 600 give 1400 − 960 + 300 = 740.
        assertEquals(carousel.getChildAt(1).getLeft() - 960 + carousel.getChildAt(0).getWidth() / 2,
                ((View) carousel.getParent()).getScrollX());
    }

    /** Left/right wrap within a row, and the carousel centres the cell it focuses. */
    @Test
    public void leftRightWrapAndCarouselCentres() {
        startHome();
        ViewGroup carousel = strip(content.getChildAt(0));
        View scroller = (View) carousel.getParent();
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("car-001", focused());
        frame();
        // For the first cell left is 0, so the centring offset is negative and clamps to 0: width
        // 800 gives −560, then 0.
        assertEquals(Math.max(0, -960 + carousel.getChildAt(1).getWidth() / 2), scroller.getScrollX());
        int left = carousel.getChildAt(1).getLeft();
        int width = carousel.getChildAt(1).getWidth();
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("car-002", focused());
        frame();
        assertEquals(left - 960 + width / 2, scroller.getScrollX());
        // In the category row, left from the first cell wraps to the last.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("cat-landscapes", focused());
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("cat-featured", focused());
    }

    /** Up/down move between rows over the empty slots; search grows while focused; Enter opens Search and Settings. */
    @Test
    public void upDownSkipEmptySlotsAndButtonsOpenScreens() {
        startHome();
        // Down from the carousel and back up lands on car-001, not on car-002 where focus started.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("cat-featured", focused());
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("car-001", focused());
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("imp-001", focused());
        // Down from the featured row skips slots 3-5 because they have no cells.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("search", focused());
        // The size change on focus needs looper time, so the test waits 100 ms before measuring.
        wait(100);
        View search = content.getChildAt(6);
        assertEquals(130, search.getWidth());
        assertEquals(130, search.getHeight());
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("imp-001", focused());
        wait(100);
        assertEquals(100, search.getWidth());
        // From the featured row, down reaches search and then Settings.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Settings", focused());
        key(home, KeyEvent.KEYCODE_ENTER);
        started(home, SettingsActivity.class);
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("search", focused());
        // Centre works like Enter on the search button.
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        started(home, Search.class);
    }

    /** Enter on a carousel item plays it, on a category opens OneCategory, on any other item opens its info. */
    @Test
    public void enterOnItems() {
        startHome();
        // Enter at the initial focus, car-002, launches a video; wrapping right to car-001 then
        // gives a slideshow.
        key(home, KeyEvent.KEYCODE_ENTER);
        Intent video = started(home, FullscreenVideoActivity.class);
        assertEquals(base + "/media/gallery-walk.mp4", video.getStringExtra("feedLink"));
        assertEquals("A Walk Through the Gallery", video.getStringExtra("title"));
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_ENTER);
        Intent show = started(home, FullscreenSlideShowActivity.class);
        assertEquals(base + "/slides/night-skies.xml", show.getStringExtra("showLink"));
        assertEquals("Night Skies", show.getStringExtra("title"));
        assertEquals("0", show.getStringExtra("DarkCaption"));
        // Down lands on cat-featured and right moves to cat-impressionism.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_ENTER);
        Intent category = started(home, OneCategory.class);
        assertEquals("Impressionism", category.getStringExtra("Title"));
        // CATEGORY_CONTENT is Gson JSON of a MainChannel, so it is parsed back to check the item
        // ids.
        Xmlchannel.MainChannel channel = new Gson().fromJson(category.getStringExtra("CATEGORY_CONTENT"), Xmlchannel.MainChannel.class);
        assertEquals(Arrays.asList("imp-001", "imp-002", "imp-003"), Arrays.asList(channel.items.get(0).id, channel.items.get(1).id, channel.items.get(2).id));
        // Down goes to the featured row, and left wraps to its last cell, feat-001.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        key(home, KeyEvent.KEYCODE_ENTER);
        Intent info = started(home, FullscreenInfoActivity.class);
        assertEquals("video", info.getStringExtra("type"));
        assertEquals(base + "/media/restorer.mp4", info.getStringExtra("feed"));
        assertEquals("Inside the Restorer's Studio", info.getStringExtra("title"));
        assertEquals("How a varnished canvas gets its colour back.", info.getStringExtra("description"));
        assertEquals(base + "/full/restorer.jpg", info.getStringExtra("thumb"));
        assertEquals("feat-001", info.getStringExtra("id"));
        // Right wraps back to imp-001, whose extras include Bdescription.
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_ENTER);
        assertTrue(started(home, FullscreenInfoActivity.class).getStringExtra("Bdescription").startsWith("Over many years"));
    }

    /** Back on the TV home, Favorites, Recently Watched and My Artcasts are replaced at their slots, and D-pad reaches them. */
    @Test
    public void returningReplacesRowsInPlace() {
        startHome();
        // Preferences change after the home is built; only the pause and resume below make it read
        // them again.
        ctx.getSharedPreferences("favlist", 0).edit().putString("land-002", "land-002").commit();
        ctx.getSharedPreferences("recentlist", 0).edit().putString("imp-003", "imp-003").commit();
        ctx.getSharedPreferences("customplaylist", 0).edit().putString("CustomPlaylist", "{\"Evening\":[\"starry.jpg\"]}").commit();
        controller.pause().resume();
        wait(300);
        // The count stays at 8, so the rows replace the empty slots rather than being appended.
        assertEquals(8, content.getChildCount());
        assertEquals(Arrays.asList("land-002"), row(3));
        assertEquals(Arrays.asList("imp-003"), row(4));
        assertEquals(Arrays.asList("Evening"), row(5));
        for (int i = 3; i < 6; i++) {
            // Each slot keeps an id equal to its index, so the rows can be found again on the next
            // resume.
            assertEquals(i, content.getChildAt(i).getId());
        }
        // With favourites cleared and playlists "{}", slots 3 and 5 become empty groups again
        // while slot 4 keeps its row.
        ctx.getSharedPreferences("favlist", 0).edit().clear().commit();
        ctx.getSharedPreferences("customplaylist", 0).edit().putString("CustomPlaylist", "{}").commit();
        controller.pause().resume();
        wait(300);
        assertEquals(8, content.getChildCount());
        assertFalse(content.getChildAt(3) instanceof Channels);
        assertEquals(0, ((ViewGroup) content.getChildAt(3)).getChildCount());
        assertEquals(0, ((ViewGroup) content.getChildAt(5)).getChildCount());
        assertEquals(Arrays.asList("imp-003"), row(4));
        // Three downs reach the recent row, skipping the now empty slot 3.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("imp-003", focused());
        // Down skips empty slot 5 to reach search, and up returns past it.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("search", focused());
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("imp-003", focused());
    }

    /** A term and Enter open the results in OneCategory, a two-word term as a whole phrase; nothing found gives the toast "No item found". */
    @Test
    public void tvSearch() {
        // Only land-002 has the words as one phrase, so the two words match as a whole and not
        // separately.
        Search s = search("northern seas");
        Intent i = started(s, OneCategory.class);
        assertEquals("northern seas", i.getStringExtra("Title"));
        Xmlchannel.MainChannel found = new Gson().fromJson(i.getStringExtra("CATEGORY_CONTENT"), Xmlchannel.MainChannel.class);
        assertEquals(1, found.items.size());
        assertEquals("land-002", found.items.get(0).id);

        // No match gives the toast and launches nothing.
        Search none = search("nothing-here");
        assertTrue(Host.idleUntil(() -> "No item found".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(none).getNextStartedActivity());

        // Clearing toasts ensures the next wait sees a new toast rather than the one just checked.
        ShadowToast.reset();
        // With feeds unavailable, a failed search gives the same toast.
        Host.withoutFeeds(() -> {
            Search failed = search("winter");
            assertTrue(Host.idleUntil(() -> "No item found".equals(ShadowToast.getTextOfLatestToast())));
            assertNull(shadowOf(failed).getNextStartedActivity());
        });
    }

    /** A search still queued when the next term is entered opens its own results. */
    @Test
    public void queuedTvSearchKeepsItsTerm() {
        // The finally block counts the latch down whether or not the searches throw.
        CountDownLatch queued = Host.holdSerialTasks();
        Search s;
        try {
            s = search("northern seas");
            EditText field = s.findViewById(R.id.searchTerm);
            // A second term goes in while the first search is still queued; only the key down is
            // sent.
            field.setText("a");
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        } finally {
            queued.countDown();
        }
        // The launches come in order, and each keeps the term it was entered with.
        assertEquals("northern seas", started(s, OneCategory.class).getStringExtra("Title"));
        assertEquals("a", started(s, OneCategory.class).getStringExtra("Title"));
    }

    /** OneCategory cuts the results into rows of 5, shows the focused item in the info panel, moves with the D-pad and opens the info screen. */
    @Test
    public void oneCategoryRowsPanelAndKeys() {
        // The search runs after the home has loaded.
        startHome();
        // The intent Search produced is used to build OneCategory directly.
        Intent results = started(search("a"), OneCategory.class);
        OneCategory one = Robolectric.buildActivity(OneCategory.class, results).setup().get();
        content = one.findViewById(R.id.scrollContent);
        wait(300);
        // Nine results in rows of 5 give two rows, of 5 and 4.
        assertEquals(2, content.getChildCount());
        assertEquals(Arrays.asList("imp-001", "land-002", "feat-001", "imp-002", "imp-003"), row(0));
        assertEquals(Arrays.asList("land-001", "land-003", "car-001", "car-002"), row(1));
        TextView title = one.findViewById(R.id.title);
        TextView description = one.findViewById(R.id.contentDescription);
        ImageView image = one.findViewById(R.id.fsInfoTN);
        assertEquals("Water Lilies", title.getText().toString());
        assertEquals("The garden pond painted from dawn to dusk.", description.getText().toString());
        assertTrue(Host.idleUntil(() -> colour(image) == served("/full/water-lilies.jpg")));
        // Left from the first cell leaves focus in place, unlike the wrapping on the home.
        strip(content.getChildAt(0)).getChildAt(0).requestFocus();
        key(one, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("imp-001", ((Onechannel.SingleButton) focus(one)).id);
        key(one, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("land-002", ((Onechannel.SingleButton) focus(one)).id);
        assertEquals("Coastal Winter", title.getText().toString());
        assertEquals("Snow on the dunes and pale northern seas.", description.getText().toString());
        assertTrue(Host.idleUntil(() -> colour(image) == served("/full/coastal-winter.jpg")));
        // Down from the second cell of row 0 goes to the second cell of row 1.
        key(one, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("land-001", ((Onechannel.SingleButton) focus(one)).id);
        assertEquals("Alpine Light", title.getText().toString());
        // Up, right and Enter end on land-002, as the launched intent shows.
        key(one, KeyEvent.KEYCODE_DPAD_UP);
        key(one, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(one, KeyEvent.KEYCODE_ENTER);
        Intent info = started(one, FullscreenInfoActivity.class);
        assertEquals("Coastal Winter", info.getStringExtra("title"));
        assertEquals("slideshow", info.getStringExtra("type"));
        assertEquals(base + "/slides/coastal-winter.xml", info.getStringExtra("feed"));
        assertEquals(base + "/full/coastal-winter.jpg", info.getStringExtra("thumb"));
        assertEquals("land-002", info.getStringExtra("id"));
        // This item's DarkCaption is "1", unlike the "0" of the home items.
        assertEquals("1", info.getStringExtra("DarkCaption"));
    }

    /** OneCategory resumes with ActivityFlag set (its title is not "favourites"): it stays and clears the flag. */
    @Test
    public void oneCategoryResumesWithFlagSet() {
        Intent results = started(search("northern seas"), OneCategory.class);
        ActivityController<OneCategory> one = Robolectric.buildActivity(OneCategory.class, results).setup();
        // The flag is set after setup, so only the following resume sees it.
        OneCategory.ActivityFlag = true;
        one.pause().resume();
        assertFalse(OneCategory.ActivityFlag);
        assertFalse(one.get().isFinishing());
    }
}
