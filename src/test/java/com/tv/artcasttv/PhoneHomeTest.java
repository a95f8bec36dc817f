/*
 * Exercises ArtcastHome's phone and tablet screens under Robolectric with native graphics, so
 * images are really decoded and their pixels can be read. start() builds the home and waits for
 * the bottom navigation. Checks then read the fragment in fragment_container: rows() is its
 * scrollContent, and each child is a row of Channels.SingleButton cells found by title. After
 * every tap or click, settle() moves the looper on so fragment changes and image loads land before
 * the next check. Favourites, recently watched items and artcasts are written straight into their
 * preferences files, and Host.withoutFeeds takes the server down for failed loads.
 */
package com.tv.artcasttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tv.artcasttv.ui.CategoryFragment;
import com.tv.artcasttv.ui.GalleryFragment;
import com.tv.artcasttv.ui.home.Channels;
import com.tv.artcasttv.ui.home.HomeFragment;
import com.tv.artcasttv.ui.search.SearchFragment;
import com.tv.artcasttv.ui.settings.SettingsFragment;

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
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHomeTest {
    private Context ctx;
    private ActivityController<ArtcastHome> controller;
    private ArtcastHome home;

    @Before
    public void setUp() {
        Host.startFeeds();
        ctx = RuntimeEnvironment.getApplication();
        // IsTab is static, and the home sets it on tablet layouts, so each test starts from phone
        // and clears it after.
        ArtcastHome.IsTab = false;
        ArtcastHome.CastingGallery = "";
    }

    @After
    public void tearDown() {
        ArtcastHome.IsTab = false;
    }

    private void start() {
        controller = Robolectric.buildActivity(ArtcastHome.class).setup();
        home = controller.get();
        assertTrue(Host.idleUntil(() -> home.findViewById(R.id.nav_view).getVisibility() == View.VISIBLE));
        settle();
    }

    private void settle() {
        // 300 ms of looper time for posted delays, then one idle pass, since idleUntil with a true
        // condition returns after its first pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.idleUntil(() -> true);
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ViewGroup rows() {
        return shown().getView().findViewById(R.id.scrollContent);
    }

    private static List<Channels.SingleButton> cells(View v) {
        return Host.views(v, Channels.SingleButton.class, b -> true);
    }

    private static List<String> titles(View v) {
        List<String> out = new ArrayList<>();
        for (Channels.SingleButton b : cells(v)) {
            out.add(b.title);
        }
        return out;
    }

    private static String header(View row) {
        View v = ((ViewGroup) row).getChildAt(0);
        // The header is the first leaf down the row's first children; a row whose first leaf is
        // not a TextView reads as "".
        while (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private Channels.SingleButton cell(int row, String title) {
        for (Channels.SingleButton b : cells(rows().getChildAt(row))) {
            if (b.title.equals(title)) {
                return b;
            }
        }
        // A missing title fails at once, naming the row, instead of returning null.
        throw new AssertionError(title + " not in row " + row);
    }

    private void tap(View v) {
        // Events are stamped one second ahead of uptime, with the up 50 ms after the down, so
        // views with touch listeners see a short tap. click() goes through performClick instead.
        long t = SystemClock.uptimeMillis() + 1000;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    private void click(View v) {
        v.performClick();
        settle();
    }

    private void nav(int id) {
        click(home.findViewById(R.id.nav_view).findViewById(id));
    }

    private static int colourOf(ImageView v) {
        // The centre pixel is taken as the image's colour; a drawable that is not a BitmapDrawable
        // fails the cast.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The colour the feed server stand-in paints the image at this path. */
    private static int served(String path) {
        // Opaque alpha over the low 24 bits of the path's hashCode: a hash of 0x12345678 gives
        // 0xff345678.
        return 0xff000000 | (path.hashCode() & 0xffffff);
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    private static void waitASecond() {
        long end = System.currentTimeMillis() + 1000;
        // Waits on real time, not looper time, so work on other threads has a second to finish
        // while the looper keeps running.
        Host.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private void storeFavourite(String id) {
        // Stored with the id as both key and value, the form the gallery writes in
        // galleryFavouriteAndPlaySlideshow.
        ctx.getSharedPreferences("favlist", 0).edit().putString(id, id).commit();
    }

    private void storeArtcast() {
        ctx.getSharedPreferences("customplaylist", 0).edit()
                .putString("CustomPlaylist", "{\"Evening\":[\"dusk.jpg\"]}").commit();
    }

    /** The phone home stacks Carousel, Category, Featured, Favorites, Recently Watched and My Artcasts from the feeds and what is stored. */
    @Test
    public void homeStacksRowsFromFeedsAndStore() {
        storeFavourite("imp-002");
        storeArtcast();
        start();

        // Once loaded, the splash is gone and the cast button is shown.
        assertEquals(View.GONE, home.findViewById(R.id.splashScreen).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.media_route_button).getVisibility());
        assertTrue(shown() instanceof HomeFragment);
        ViewGroup rows = rows();
        // Six rows: carousel, category, featured, favourites, recently watched and artcasts.
        assertEquals(6, rows.getChildCount());
        assertEquals(List.of("Night Skies", "A Walk Through the Gallery"), titles(rows.getChildAt(0)));
        assertEquals(List.of("Featured", "Impressionism", "Landscapes"), titles(rows.getChildAt(1)));
        assertEquals(List.of("Water Lilies", "Coastal Winter", "Inside the Restorer's Studio"), titles(rows.getChildAt(2)));
        assertEquals(List.of("Paris Boulevards"), titles(rows.getChildAt(3)));
        // Nothing has been watched yet, so the recently watched row has no cells and a width of 0.
        assertEquals(0, ((ViewGroup) rows.getChildAt(4)).getChildCount());
        assertEquals(0, rows.getChildAt(4).getLayoutParams().width);
        assertEquals(List.of("Evening"), titles(rows.getChildAt(5)));
        // The Favorites header is waited for before any header is compared.
        assertTrue(Host.idleUntil(() -> header(rows.getChildAt(3)).equals("Favorites")));
        assertEquals("Category", header(rows.getChildAt(1)));
        assertEquals("My Artcasts", header(rows.getChildAt(5)));
        assertTrue(cells(rows.getChildAt(2)).get(0).Bdescription.startsWith("Over many years the painter"));
        ((HomeFragment) shown()).updateArtCastContent(ArtcastHome.ArtCastContent);
        // Calling updateArtCastContent directly on the home fragment shows its "post....." toast.
        assertEquals("post.....", ShadowToast.getTextOfLatestToast());
    }

    /** Without a network the toast shows and the splash stays. */
    @Test
    public void noNetworkToastsAndKeepsSplash() {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(ArtcastHome.class).setup();
        home = controller.get();
        // Without network the navigation never appears, so a fixed second is waited instead of a
        // condition.
        waitASecond();
        assertEquals("Not connected to Internet .", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.splashScreen).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.nav_view).getVisibility());
        assertNull(shown());
    }

    /** A Category item opens CategoryFragment in rows of 2 with the first item shown; an item or the play button opens its gallery. */
    @Test
    public void categoryItemOpensCategoryInRowsOfTwo() {
        start();
        tap(cell(1, "Impressionism"));
        assertTrue(shown() instanceof CategoryFragment);
        View view = shown().getView();
        assertEquals("Water Lilies", text(R.id.Content_title));
        ImageView image = view.findViewById(R.id.fsInfoTN);
        // The detail image is polled until its colour matches the one served for the first item's
        // full image.
        assertTrue(Host.idleUntil(() -> colourOf(image) == served("/full/water-lilies.jpg")));
        // Three items in rows of two give two rows: two cells, then one.
        assertEquals(2, rows().getChildCount());
        assertEquals(List.of("Water Lilies", "Paris Boulevards"), titles(rows().getChildAt(0)));
        assertEquals(List.of("Painting Light"), titles(rows().getChildAt(1)));

        // The second cell of the first row opens Paris Boulevards in a gallery.
        click(cells(rows().getChildAt(0)).get(1));
        assertTrue(shown() instanceof GalleryFragment);
        assertEquals("Paris Boulevards", text(R.id.Content_title));
        home.onBackPressed();
        settle();
        // Back returns to the category, whose play button opens the item in the detail, Water
        // Lilies.
        click(shown().getView().findViewById(R.id.fsInfoPB));
        assertTrue(shown() instanceof GalleryFragment);
        assertEquals("Water Lilies", text(R.id.Content_title));
    }

    /** On a tablet CategoryFragment cuts rows every 4 items. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletCategoryRowsOfFour() {
        start();
        assertTrue(ArtcastHome.IsTab);
        tap(cell(1, "Landscapes"));
        assertTrue(shown() instanceof CategoryFragment);
        // Three items fit in one row of four.
        assertEquals(1, rows().getChildCount());
        assertEquals(List.of("Alpine Light", "Coastal Winter", "Rivers at Dusk"), titles(rows().getChildAt(0)));
    }

    /** The gallery shows title, description and full image; the favourite button flips icon and "favlist"; play records "recentlist" and opens the slideshow. */
    @Test
    public void galleryFavouriteAndPlaySlideshow() {
        start();
        tap(cell(2, "Coastal Winter"));
        assertTrue(shown() instanceof GalleryFragment);
        View view = shown().getView();
        assertEquals("Coastal Winter", text(R.id.Content_title));
        assertEquals("Snow on the dunes and pale northern seas.", text(R.id.contentDescription));
        ImageView image = view.findViewById(R.id.fsInfoTN);
        assertTrue(Host.idleUntil(() -> colourOf(image) == served("/full/coastal-winter.jpg")));

        // Each click on Fav flips both the stored favlist entry and the icon's drawable resource.
        ImageView fav = view.findViewById(R.id.Fav);
        click(fav);
        assertEquals("land-002", ctx.getSharedPreferences("favlist", 0).getString("land-002", null));
        assertEquals(R.drawable.remove_favorite, shadowOf(fav.getDrawable()).getCreatedFromResId());
        click(fav);
        assertFalse(ctx.getSharedPreferences("favlist", 0).contains("land-002"));
        assertEquals(R.drawable.add_favorite, shadowOf(fav.getDrawable()).getCreatedFromResId());

        click(view.findViewById(R.id.fsInfoPB));
        // Play records the id in recentlist and starts the slideshow with the gallery's slides
        // link, title and DarkCaption extras.
        assertTrue(ctx.getSharedPreferences("recentlist", 0).contains("land-002"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FullscreenSlideShowActivity.class.getName(), started.getComponent().getClassName());
        // The slides link is built on the feed server's base address.
        assertEquals(Host.startFeeds() + "/slides/coastal-winter.xml", started.getStringExtra("showLink"));
        assertEquals("Coastal Winter", started.getStringExtra("title"));
        assertEquals("1", started.getStringExtra("DarkCaption"));
    }

    /** Play on a carousel video opens FullscreenVideoActivity with its video link. */
    @Test
    public void carouselVideoPlaysInVideoScreen() {
        start();
        // Row 0, the carousel, holds the video item, car-002.
        tap(cell(0, "A Walk Through the Gallery"));
        assertTrue(shown() instanceof GalleryFragment);
        click(shown().getView().findViewById(R.id.fsInfoPB));
        // A video is recorded in recentlist the same way a gallery is.
        assertTrue(ctx.getSharedPreferences("recentlist", 0).contains("car-002"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FullscreenVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Host.startFeeds() + "/media/gallery-walk.mp4", started.getStringExtra("feedLink"));
        assertEquals("A Walk Through the Gallery", started.getStringExtra("title"));
    }

    /** Favorites without favourites toasts; with one it lists it; Search, Settings; back pops to Home; Home is the root, where back finishes. */
    @Test
    public void bottomNavigationAndBack() {
        start();
        BottomNavigationView navView = home.findViewById(R.id.nav_view);
        nav(R.id.navigation_fav);
        // With no favourites yet, the tab only toasts and Home stays shown.
        assertEquals("Add Gallery to Favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof HomeFragment);

        // Water Lilies sits in the Featured row; favouriting it makes Favorites open a
        // CategoryFragment listing it.
        tap(cell(2, "Water Lilies"));
        click(shown().getView().findViewById(R.id.Fav));
        nav(R.id.navigation_fav);
        assertTrue(shown() instanceof CategoryFragment);
        assertEquals(List.of("Water Lilies"), titles(rows()));
        nav(R.id.navigation_search);
        assertTrue(shown() instanceof SearchFragment);
        nav(R.id.navigation_settings);
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals(R.id.navigation_settings, navView.getSelectedItemId());

        // Back from Settings pops to Home and selects the Home item without finishing.
        home.onBackPressed();
        settle();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(R.id.navigation_home, navView.getSelectedItemId());
        assertFalse(home.isFinishing());
        nav(R.id.navigation_home);
        assertTrue(shown() instanceof HomeFragment);
        // Back at the root Home finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Back to home and onResume resync Favorites, Recently Watched and My Artcasts with what is stored. */
    @Test
    public void returningHomeResyncsStoredRows() {
        storeFavourite("imp-002");
        start();
        tap(cell(2, "Water Lilies"));
        View view = shown().getView();
        click(view.findViewById(R.id.Fav));
        click(view.findViewById(R.id.fsInfoPB));
        // While the gallery is open, imp-002 is dropped from favlist and an artcast is stored, so
        // the back step has something to resync.
        ctx.getSharedPreferences("favlist", 0).edit().remove("imp-002").commit();
        storeArtcast();
        home.onBackPressed();
        settle();
        assertTrue(shown() instanceof HomeFragment);
        // Favourites now hold only Water Lilies, recently watched holds it too, and the artcast
        // row shows Evening.
        assertEquals(List.of("Water Lilies"), titles(rows().getChildAt(3)));
        assertEquals(List.of("Water Lilies"), titles(rows().getChildAt(4)));
        assertEquals(List.of("Evening"), titles(rows().getChildAt(5)));

        nav(R.id.navigation_search);
        // Favourites are cleared while away from Home.
        ctx.getSharedPreferences("favlist", 0).edit().clear().commit();
        // Pausing and resuming alone must bring the cleared favourites in, since nothing else
        // changes before Home is shown.
        controller.pause().resume();
        nav(R.id.navigation_home);
        assertTrue(shown() instanceof HomeFragment);
        // The Favorites row is empty and the recently watched row is unchanged.
        assertEquals(0, ((ViewGroup) rows().getChildAt(3)).getChildCount());
        assertEquals(List.of("Water Lilies"), titles(rows().getChildAt(4)));
    }

    /** An empty term does nothing; a term is searched and its results open in CategoryFragment. */
    @Test
    public void searchOpensResultsInCategory() {
        start();
        nav(R.id.navigation_search);
        View view = shown().getView();
        // With an empty term, the search screen is still shown after a second.
        click(view.findViewById(R.id.search));
        waitASecond();
        assertTrue(shown() instanceof SearchFragment);

        ((EditText) view.findViewById(R.id.searchTerm)).setText("northern seas");
        // "northern seas" matches the Coastal Winter description, the single result.
        click(view.findViewById(R.id.search));
        assertTrue(Host.idleUntil(() -> shown() instanceof CategoryFragment));
        settle();
        assertEquals("Coastal Winter", text(R.id.Content_title));
        assertEquals(List.of("Coastal Winter"), titles(rows()));

        nav(R.id.navigation_search);
        view = shown().getView();
        ((EditText) view.findViewById(R.id.searchTerm)).setText("winter");
        View search = view.findViewById(R.id.search);
        // With the server down the search fails and the screen stays on SearchFragment.
        Host.withoutFeeds(() -> {
            click(search);
            waitASecond();
        });
        assertTrue(shown() instanceof SearchFragment);
    }

    /** Each search keeps its own term while queued, also when the screen is left before it runs. */
    @Test
    public void queuedSearchesKeepTheirTerms() {
        start();
        nav(R.id.navigation_search);
        SearchFragment fragment = (SearchFragment) shown();
        List<String> results = new ArrayList<>();
        // The listener records each result's title, which is the term it was searched for, with
        // its size.
        fragment.setSearchFragmentInteractionListener(found -> results.add(found.title + " " + found.GetContentSize()));
        EditText term = fragment.getView().findViewById(R.id.searchTerm);
        View search = fragment.getView().findViewById(R.id.search);
        // Both searches wait behind the held serial executor, so the term changes before either
        // runs.
        CountDownLatch queued = Host.holdSerialTasks();
        try {
            term.setText("northern seas");
            search.performClick();
            term.setText("a");
            search.performClick();
            nav(R.id.navigation_settings);
            // Settings has replaced the search screen, which is detached by now.
            assertNull(fragment.getActivity());
        } finally {
            // Released in finally, so a failed assertion cannot leave the executor blocked for
            // later tests.
            queued.countDown();
        }
        assertTrue(Host.idleUntil(() -> results.size() == 2));
        // Each result keeps its own term: one hit for "northern seas", nine for "a".
        assertEquals(List.of("northern seas 1", "a 9"), results);
    }

    /** After a failed feed load the Favorites tab toasts instead of failing. */
    @Test
    public void failedLoadFavoritesToasts() {
        Host.withoutFeeds(() -> {
            // The home is built while the server is down, so its feed load fails, yet the
            // navigation still appears.
            controller = Robolectric.buildActivity(ArtcastHome.class).setup();
            home = controller.get();
            assertTrue(Host.idleUntil(() -> home.findViewById(R.id.nav_view).getVisibility() == View.VISIBLE));
        });
        nav(R.id.navigation_fav);
        // With the load failed, Favorites toasts instead of opening a list.
        assertEquals("Add Gallery to Favorites", ShadowToast.getTextOfLatestToast());
    }
}
