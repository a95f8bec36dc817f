/*
 * Drives the settings screens in two forms: the phone form reached through ArtcastHome's bottom
 * navigation (openPhone) and the TV form as a SettingsActivity in non-touch mode (openTv). Both
 * helpers set the shared root view that click, back, title and find search, so a test must open a
 * screen before clicking anything. Each choice is checked through the "ArtCastSettings"
 * preferences, toasts, a blue text mark on the phone, the "Are you sure?" dialog and the intent
 * started for the store page. Playlists are seeded and read back as JSON through helpers shared
 * from SlideShowTest.
 */
package com.tv.artcasttv;

import static com.tv.artcasttv.SlideShowTest.buttons;
import static com.tv.artcasttv.SlideShowTest.find;
import static com.tv.artcasttv.SlideShowTest.idle;
import static com.tv.artcasttv.SlideShowTest.playlists;
import static com.tv.artcasttv.SlideShowTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tv.artcasttv.ui.home.HomeFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Expected "time" value in ms for each entry of image_duartion, in order, from 30000 (30 s) to
     * 7200000 (2 h); the eighth entry stores 0.
     */
    private static final int[] TIMES = {30000, 60000, 300000, 600000, 1800000, 3600000, 7200000, 0};
    private Application app;
    private SharedPreferences prefs;
    private ArtcastHome home;
    private View root;

    @Before
    public void setUp() {
        Host.startFeeds();
        app = RuntimeEnvironment.getApplication();
        // The same preference file the app's settings are read from; mode 0 is MODE_PRIVATE.
        prefs = app.getSharedPreferences("ArtCastSettings", 0);
        ArtcastHome.IsTab = false;
    }

    /** Phone: each caption, duration and audio choice stored and marked; texts; the store page; back to the list, then Home. */
    @Test
    public void phoneChoicesStoredAndBack() {
        openPhone();
        // The phone list has eight entries ending with Manage Subscription; the TV list checked
        // later has only the first seven.
        assertEquals(Arrays.asList("Captions", "Duration", "Audio", "Frames", "Playlist", "Guide", "Remove Artcast",
                "Manage Subscription"), buttons(root.findViewById(R.id.scrollContent)));
        click("Captions");
        click("Display Captions");
        assertTrue(prefs.getBoolean("caption", false));
        assertEquals("Caption option set to Display Captions", ShadowToast.getTextOfLatestToast());
        // 0xff0066ff, opaque blue, is the text colour that marks the selected option on the phone.
        assertEquals(0xff0066ff, ((Button) find(root, "Display Captions")).getCurrentTextColor());
        click("No Captions");
        assertFalse(prefs.getBoolean("caption", true));
        back();
        assertEquals("Settings", title());
        // Runs the duration and audio loops using the on-screen back button, accepting an option
        // only if its text is blue.
        choices(this::back, v -> ((Button) v).getCurrentTextColor() == 0xff0066ff);
        click("Playlist");
        assertNotNull(find(root, app.getString(R.string.description_playlist_settings)));
        back();
        click("Guide");
        assertEquals("How to Use Artcast", title());
        assertNotNull(find(root, app.getString(R.string.description_guide_settings)));
        back();
        click("Manage Subscription");
        // getNextStartedActivity takes the next recorded intent from the shadow application, here
        // the subscriptions page to view.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=artcast.tv.monthlysubscription&package=com.tv.artcasttv",
                store.getDataString());
        back();
        // Back from the settings list must land on HomeFragment without closing the activity.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        assertFalse(home.isFinishing());
    }

    /** Phone: "no frames" then the feed's frames; a choice stores its file name and is previewed, "no frames" stores none. */
    @Test
    public void phoneFramesStoreFileName() {
        openPhone();
        click("Frames");
        // Four items: "no frames" at index 0, then the feed's three frames.
        List<View> items = frames(root);
        assertEquals(4, items.size());
        items.get(2).performClick();
        assertEquals("walnut.png", prefs.getString("frame", null));
        ImageView preview = (ImageView) ((ViewGroup) root.findViewById(R.id.scrollContent)).getChildAt(0);
        // The expected preview pixel is the low 24 bits of the frame path's String hash; masking
        // getPixel with 0xffffff compares RGB only and ignores alpha.
        int walnut = "/frames/walnut.png".hashCode() & 0xffffff;
        assertTrue(Host.idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable
                && (((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(5, 5) & 0xffffff) == walnut));
        items.get(0).performClick();
        // Choosing "no frames" removes the key instead of storing an empty name.
        assertFalse(prefs.contains("frame"));
    }

    /** Phone: Remove Artcast lists the artcasts; NO keeps one, YES removes it from storage and the list. */
    @Test
    public void phoneRemoveArtcastConfirms() {
        // Seeds two playlists as JSON; stored() later returns the stored JSON for exact
        // comparison.
        playlists("{\"Evening\":[\"starry.jpg\"],\"Stars\":[\"aurora.jpg\"]}");
        openPhone();
        click("Remove Artcast");
        click("Evening");
        // NO keeps the playlist in storage.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(stored().contains("Evening"));
        click("Evening");
        answer(DialogInterface.BUTTON_POSITIVE);
        // YES leaves exactly the other playlist in the stored JSON.
        assertEquals("{\"Stars\":[\"aurora.jpg\"]}", stored());
        assertNull(find(root, "Evening"));
        assertNotNull(find(root, "Stars"));
    }

    /** TV: caption, duration and audio choices stored with their toasts; texts; Back from a sub-screen returns to the list, from the list leaves. */
    @Test
    public void tvChoicesStoredAndBack() {
        SettingsActivity s = openTv();
        assertEquals(Arrays.asList("Captions", "Duration", "Audio", "Frames", "Playlist", "Guide", "Remove Artcast"), buttons(root.findViewById(R.id.scrollContent)));
        click("Captions");
        click("Display Captions");
        assertTrue(prefs.getBoolean("caption", false));
        // The TV toast text differs from the phone's for the same choice.
        assertEquals("Artwork Captions Set to Display Captions", ShadowToast.getTextOfLatestToast());
        click("No Captions");
        assertFalse(prefs.getBoolean("caption", true));
        s.onBackPressed();
        // The predicate accepts any view, so on TV only the stored values are verified, not a
        // mark.
        choices(s::onBackPressed, v -> true);
        click("Guide");
        assertNotNull(find(root, app.getString(R.string.description_guide_settings_tv)));
        s.onBackPressed();
        assertEquals("Settings", title());
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

    /** TV: the stored frame is focused; Enter on a frame stores its file name, on "no frames" none, each with its toast. */
    @Test
    public void tvFramesStoreFileName() {
        // Puts the UI mode in television and creates ArtcastHome with it before SettingsActivity
        // is opened.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Robolectric.buildActivity(ArtcastHome.class).create();
        // walnut.png is the third item, so index 2 is expected to hold focus when the frames
        // appear.
        prefs.edit().putString("frame", "walnut.png").commit();
        SettingsActivity s = openTv();
        click("Frames");
        List<View> items = frames(root);
        assertEquals(4, items.size());
        assertTrue(items.get(2).isFocused());
        items.get(1).requestFocus();
        // Enter goes to the activity and acts on whichever item has focus, here index 1.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("gold-leaf.png", prefs.getString("frame", null));
        // The expected toast text is matched exactly, trailing space included.
        assertEquals("Artwork Frame Set ", ShadowToast.getTextOfLatestToast());
        items.get(0).requestFocus();
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(prefs.contains("frame"));
        assertEquals("Disabled Artwork Frame", ShadowToast.getTextOfLatestToast());
    }

    /** TV: Remove Artcast: NO keeps it, YES removes it; both return to the settings list. */
    @Test
    public void tvRemoveArtcastConfirms() {
        playlists("{\"Evening\":[\"starry.jpg\"],\"Stars\":[\"aurora.jpg\"]}");
        openTv();
        click("Remove Artcast");
        click("Evening");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(stored().contains("Evening"));
        assertEquals("Settings", title());
        click("Remove Artcast");
        click("Evening");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"Stars\":[\"aurora.jpg\"]}", stored());
        assertEquals("Settings", title());
    }

    /**
     * Visits Duration then Audio, clicking every option and checking its stored value and mark,
     * with back run after each list; -5 as default makes a missing key fail. Audio option i stores
     * i - 1, so the four options store -1, 0, 1 and 2.
     */
    private void choices(Runnable back, Predicate<View> marked) {
        click("Duration");
        String[] durations = app.getResources().getStringArray(R.array.image_duartion);
        // Assumes image_duartion has at least eight entries, one per TIMES value.
        for (int i = 0; i < 8; i++) {
            click(durations[i]);
            assertEquals(TIMES[i], prefs.getInt("time", -5));
            assertTrue(marked.test(find(root, durations[i])));
        }
        back.run();
        click("Audio");
        String[] music = app.getResources().getStringArray(R.array.musiclist);
        for (int i = 0; i < 4; i++) {
            click(music[i]);
            assertEquals(i - 1, prefs.getInt("music", -5));
            assertTrue(marked.test(find(root, music[i])));
        }
        back.run();
    }

    /**
     * Waits for the navigation to appear, selects the settings item, idles so the fragment swap
     * runs, then keeps that fragment's view as root.
     */
    private void openPhone() {
        home = Robolectric.buildActivity(ArtcastHome.class).setup().get();
        BottomNavigationView nav = home.findViewById(R.id.nav_view);
        assertTrue(Host.idleUntil(() -> nav.getVisibility() == View.VISIBLE));
        nav.setSelectedItemId(R.id.navigation_settings);
        idle(0);
        root = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private SettingsActivity openTv() {
        // Leaving touch mode makes focus behave as with a remote, which the TV focus and Enter
        // checks depend on.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Using the decor view lets find and title reach every view in the window as sub-screens
        // replace each other.
        root = s.getWindow().getDecorView();
        return s;
    }

    private String title() {
        return ((TextView) root.findViewById(R.id.title)).getText().toString();
    }

    /**
     * A text with no matching view makes find return null, so performClick throws a
     * NullPointerException and the test fails.
     */
    private void click(String text) {
        find(root, text).performClick();
        idle(0);
    }

    private void back() {
        root.findViewById(R.id.SettingsBack).performClick();
        idle(0);
    }

    /**
     * which is a DialogInterface button constant, BUTTON_POSITIVE for YES or BUTTON_NEGATIVE for
     * NO; the dialog's message is checked first.
     */
    private static void answer(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(d).getMessage().toString());
        d.getButton(which).performClick();
        idle(0);
    }

    /**
     * Re-collects GridItem views every 100 ms until there are exactly four; idleUntil's result is
     * not asserted, so callers check the size themselves.
     */
    private static List<View> frames(View root) {
        List<View> out = new ArrayList<>();
        Host.idleUntil(() -> {
            idle(100);
            out.clear();
            out.addAll(Host.views(root, ImageGrid.GridItem.class, g -> true));
            return out.size() == 4;
        });
        return out;
    }

    /** A frame fetch still running when its screen is left draws nothing: back and Home on the phone, Back on the TV. */
    @Test
    public void framesFetchLeftDrawsNothing() {
        openPhone();
        // No idle after the click, so the frame fetch is still in flight when the screen is left.
        find(root, "Frames").performClick();
        back();
        fetched();
        assertEquals("Settings", title());
        assertTrue(Host.views(root, ImageGrid.GridItem.class, g -> true).isEmpty());
        find(root, "Frames").performClick();
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        fetched();
        SettingsActivity s = openTv();
        find(root, "Frames").performClick();
        s.onBackPressed();
        fetched();
        assertEquals("Settings", title());
        assertTrue(Host.views(root, ImageGrid.GridItem.class, g -> true).isEmpty());
    }

    /** Waits for the background tasks started so far, then runs what they posted (frame rows add their items 200 ms later). */
    private static void fetched() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker runs only
        // after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        assertTrue(Host.idleUntil(done::get));
        // 300 ms covers the 200 ms delay before frame rows add their items, so any late drawing
        // would be visible to the checks.
        idle(300);
    }
}
