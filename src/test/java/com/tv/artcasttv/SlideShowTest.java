/*
 * Drives FullscreenSlideShowActivity and MediaPlayerService under Robolectric against the feeds
 * whose root URL Host.startFeeds returns, advancing the main looper's clock to check when slides,
 * captions and music change. Each test first writes the ArtCastSettings preferences through
 * settings(). Then start() builds the activity with showLink, title and DarkCaption extras and
 * keeps it in the field a, which the other helpers read. A slide is recognised by colour: shown()
 * reads one pixel of the displayed bitmap, and waitSlide() idles until that pixel equals colour()
 * of the expected name. key(), swipe() and click() simulate input and each idle the looper once,
 * so posted work runs before the next assertion.
 */
package com.tv.artcasttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NATIVE graphics gives bitmaps real pixel data, which getPixel in shown() and the frame check
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideShowTest {
    /**
     * Root URL of the served feeds; every feed, track and image path in these tests is appended to
     * it.
     */
    private String base;
    /**
     * Feed whose slides the tests expect in the order starry, moonrise, aurora, wrapping back to
     * starry.
     */
    private String night;
    private Application app;
    /**
     * Activity built by the latest start() call; a second start() in the same test retargets every
     * helper to the new activity.
     */
    private FullscreenSlideShowActivity a;

    @Before
    public void setUp() {
        // Feeds are started again for each test, so base is fresh before any intent is built.
        base = Host.startFeeds();
        night = base + "/slides/night-skies.xml";
        app = RuntimeEnvironment.getApplication();
        // Registers 100000 total, free and available blocks for the files directory, so any StatFs
        // query there reports free space while slides are cached.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
    }

    /** Feed show: loading dialog, first slide after 3 s, black caption 3 s later for 20 s, next every "time" ms, loops, cached; back clears the cache and finishes. */
    @Test
    public void feedShowTimesCaptionsLoopsAndBackClears() {
        // 30 s per slide, captions on, music -1 and no frame.
        settings(30000, true, -1, null);
        // DarkCaption "1" is what later gives the black caption colour.
        start(night, "Night Skies", "1");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ImageView slide = a.findViewById(R.id.fsSlideShow);
        TextView caption = a.findViewById(R.id.caption);
        // 2800 ms then 200 ms brackets the first-slide delay: nothing is drawn at 2.8 s, and
        // starry arrives once 3.0 s has passed.
        idle(2800);
        assertNull(slide.getDrawable());
        idle(200);
        waitSlide(slide, "starry");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Swirling stars above a sleeping village, oil on canvas", caption.getText().toString());
        // 2800 ms then 400 ms brackets the caption delay: still hidden just under 3 s after the
        // slide, visible just over.
        idle(2800);
        assertEquals(View.GONE, caption.getVisibility());
        idle(400);
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals(Color.BLACK, caption.getCurrentTextColor());
        // After 20 s on screen the caption is hidden again.
        idle(20000);
        assertEquals(View.GONE, caption.getVisibility());
        // At 6 s past the caption's end the first slide is still up; 1 s later moonrise is due,
        // matching the 30 s period.
        idle(6000);
        assertEquals(colour("starry"), shown(slide));
        idle(1000);
        waitSlide(slide, "moonrise");
        idle(30000);
        waitSlide(slide, "aurora");
        idle(30000);
        waitSlide(slide, "starry");
        // Each shown slide is cached in the files directory under its image file name; the list is
        // sorted, so the order is alphabetical.
        assertEquals(Arrays.asList("aurora.jpg", "moonrise.jpg", "starry.jpg"), files());
        // Back must finish the activity, empty the files directory and stop the music service,
        // even though music was -1 here.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(new ArrayList<String>(), files());
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Time 0 shows one image, with its caption, and no timer; a light caption is white. */
    @Test
    public void timeZeroShowsOneImage() {
        // Time 0 turns the slide timer off.
        settings(0, true, -1, null);
        // DarkCaption "0" is what gives the white caption checked below.
        start(night, "Night Skies", "0");
        ImageView slide = a.findViewById(R.id.fsSlideShow);
        TextView caption = a.findViewById(R.id.caption);
        idle(3000);
        waitSlide(slide, "starry");
        idle(3500);
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals("Swirling stars above a sleeping village, oil on canvas", caption.getText().toString());
        assertEquals(Color.WHITE, caption.getCurrentTextColor());
        // Two minutes of looper time with no change shows that no timer was scheduled.
        idle(120000);
        assertEquals(colour("starry"), shown(slide));
        assertEquals(Arrays.asList("starry.jpg"), files());
    }

    /** A frame setting loads the frame and puts the slide in the inset view; captions off stay hidden. */
    @Test
    public void frameShowsFrameAndInsetsSlide() {
        // Captions are off and a frame image name is set.
        settings(30000, false, -1, "gold-leaf.png");
        start(night, "Night Skies", "0");
        ImageView frame = a.findViewById(R.id.fsSlideShowframe);
        ImageView small = a.findViewById(R.id.smallfsSlideShow);
        // The frame is requested under /frames/, so its colour is the masked hash of that path
        // rather than colour(), which uses /large/.
        assertTrue(Host.idleUntil(() -> shown(frame) == ("/frames/gold-leaf.png".hashCode() & 0xffffff)));
        idle(3000);
        waitSlide(small, "starry");
        idle(3500);
        assertEquals(View.GONE, a.findViewById(R.id.caption).getVisibility());
        // With a frame, the full-screen view stays empty and only the inset view gets the slide.
        assertNull(((ImageView) a.findViewById(R.id.fsSlideShow)).getDrawable());
        float d = a.getResources().getDisplayMetrics().density;
        // Padding is ceil(dp × density): at density 2.0 the left is ceil(50.0) = 50 and the top
        // ceil(30.0) = 30.
        assertEquals((int) Math.ceil(25 * d), small.getPaddingLeft());
        assertEquals((int) Math.ceil(15 * d), small.getPaddingTop());
    }

    /** ShowLink "playlist" shows the saved artcast named by the title. */
    @Test
    public void savedPlaylistShowsItsImages() {
        // The stored JSON maps an artcast name to its image file names.
        playlists("{\"Evening\":[\"moonrise.jpg\",\"aurora.jpg\"]}");
        settings(30000, false, -1, null);
        // The literal link "playlist" makes the title select the entry in the stored JSON.
        start("playlist", "Evening", "0");
        ImageView slide = a.findViewById(R.id.fsSlideShow);
        idle(3000);
        // The first listed image, moonrise, is shown first.
        waitSlide(slide, "moonrise");
    }

    /** TV D-pad left/right wrap both ways; Enter opens the artcast menu: Cancel saves nothing, Enter on a new name saves it. */
    @Test
    public void tvDpadWrapsAndEnterOpensMenu() {
        // Television UI mode together with non-touch mode lets D-pad keys reach the slideshow's
        // key handling.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        settings(30000, false, -1, null);
        start(night, "Night Skies", "0");
        ImageView slide = a.findViewById(R.id.fsSlideShow);
        idle(3000);
        waitSlide(slide, "starry");
        // Left from the first slide wraps to the last one, aurora.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        waitSlide(slide, "aurora");
        assertEquals("Loading.....", ShadowToast.getTextOfLatestToast());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitSlide(slide, "starry");
        // Two rights from aurora pass through starry and on to moonrise.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitSlide(slide, "moonrise");
        key(KeyEvent.KEYCODE_ENTER);
        View menu = a.findViewById(R.id.playlist);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // With no stored artcasts the menu holds only the new-artcast and cancel buttons.
        assertEquals(Arrays.asList("New Artcast", "Cancel"), buttons(a.findViewById(R.id.scrollContent)));
        click("Cancel");
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // stored() returns "{}" when nothing has been written, so this shows that cancel wrote
        // nothing.
        assertEquals("{}", stored());
        key(KeyEvent.KEYCODE_ENTER);
        click("New Artcast");
        ((EditText) a.findViewById(R.id.playlistname)).setText("Night");
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals("{\"Night\":[\"moonrise.jpg\"]}", stored());
    }

    /** Phone swipes on the slideshow: left next, right previous (wrapping), up the artcast menu. */
    @Test
    public void phoneSwipesStepAndOpenMenu() {
        settings(30000, false, -1, null);
        start(night, "Night Skies", "0");
        ImageView slide = a.findViewById(R.id.fsSlideShow);
        idle(3000);
        waitSlide(slide, "starry");
        // A positive dx is a drag to the right, which steps back; from starry it wraps to aurora.
        swipe(300, 0);
        waitSlide(slide, "aurora");
        swipe(-300, 0);
        waitSlide(slide, "starry");
        // A negative dx is a drag to the left, which steps forward.
        swipe(-300, 0);
        waitSlide(slide, "moonrise");
        assertEquals("Next Artwork", ShadowToast.getTextOfLatestToast());
        // A negative dy is an upward drag, which opens the artcast menu.
        swipe(0, -300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.playlist).getVisibility());
    }

    /** The menu adds the image to an artcast, offers only its own artcast for removal, and saves a new artcast by name (empty name: nothing saved); it pauses the show. */
    @Test
    public void phoneArtcastMenuAddsRemovesAndNames() {
        // Evening already holds moonrise, so starry is not in it yet.
        playlists("{\"Evening\":[\"moonrise.jpg\"]}");
        settings(30000, false, -1, null);
        start(night, "Night Skies", "0");
        ImageView slide = a.findViewById(R.id.fsSlideShow);
        TextView title = a.findViewById(R.id.title);
        idle(3000);
        waitSlide(slide, "starry");
        swipe(0, -300);
        assertEquals("Add Artwork to Artcast", title.getText().toString());
        // Starry is not in Evening, so the menu offers to add it there.
        assertEquals(Arrays.asList("New Artcast", "Evening"), buttons(a.findViewById(R.id.scrollContent)));
        // A minute of looper time with the menu open leaves starry up, so the show is paused while
        // the menu is open.
        idle(60000);
        assertEquals(colour("starry"), shown(slide));
        click("Evening");
        assertEquals("{\"Evening\":[\"moonrise.jpg\",\"starry.jpg\"]}", stored());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.playlist).getVisibility());
        // Now that starry is in Evening, the menu switches to removal and lists only that artcast.
        swipe(0, -300);
        assertEquals("Remove From Artcast", title.getText().toString());
        assertEquals(Arrays.asList("Evening"), buttons(a.findViewById(R.id.scrollContent)));
        click("Evening");
        assertEquals("{\"Evening\":[\"moonrise.jpg\"]}", stored());
        swipe(0, -300);
        click("New Artcast");
        View addnew = a.findViewById(R.id.addnew);
        assertEquals(View.VISIBLE, addnew.getVisibility());
        // Saving with the name field empty writes nothing and leaves the name panel open.
        find(addnew, "Save").performClick();
        assertEquals("{\"Evening\":[\"moonrise.jpg\"]}", stored());
        assertEquals(View.VISIBLE, addnew.getVisibility());
        ((EditText) a.findViewById(R.id.playlistname)).setText("Stars");
        find(addnew, "Save").performClick();
        // The new artcast is added after the existing key and holds the current slide.
        assertEquals("{\"Evening\":[\"moonrise.jpg\"],\"Stars\":[\"starry.jpg\"]}", stored());
        assertEquals(View.INVISIBLE, addnew.getVisibility());
        // Closing the panel lets the show continue, so the next slide arrives within one period.
        idle(30000);
        waitSlide(slide, "moonrise");
    }

    /** "music" picks the audio feed type; the service plays one of its tracks, pauses and resumes with the show, moves to the other at completion; back stops it. */
    @Test
    public void musicPlaysChosenTypeAndMovesOn() {
        // Music setting 1 chooses which audio type's tracks the service receives.
        settings(30000, false, 1, null);
        // Each track is registered with a 100000 ms duration and a 0 ms preparation delay, so the
        // shadow player can prepare it and later reach completion.
        List<DataSource> tracks = Arrays.asList(DataSource.toDataSource(base + "/media/Classical-nocturne.mp3"),
                DataSource.toDataSource(base + "/media/Classical-string-quartet.mp3"));
        for (DataSource t : tracks) {
            ShadowMediaPlayer.addMediaInfo(t, new ShadowMediaPlayer.MediaInfo(100000, 0));
        }
        // The service is built by hand and its binder is registered for bindService, so the
        // activity binds to this same instance.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
        ActivityController<FullscreenSlideShowActivity> c = start(night, "Night Skies", "0");
        idle(3000);
        // The activity starts the service only after its content loads, so the test waits for the
        // start intent.
        assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        // Delivers the activity's intent to the hand-built service so it receives the track list.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        idle(0);
        MediaPlayer first = service.get().mPlayer;
        DataSource track = shadowOf(first).getDataSource();
        // The first track may be either of the two, so the test only checks membership.
        assertTrue(tracks.contains(track));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        c.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(first).getState());
        c.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        // Idling for the track's full 100000 ms reaches completion.
        idle(100000);
        MediaPlayer next = service.get().mPlayer;
        // With two tracks, 1 - index picks the other one: a first track at index 0 means index 1
        // is expected next.
        assertEquals(tracks.get(1 - tracks.indexOf(track)), shadowOf(next).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(next).getState());
        a.onBackPressed();
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** A feed that fails to load closes the loading dialog and offers no artcast menu; a slide that is no image shows the placeholder and is not cached. */
    @Test
    public void failedFeedAndUnreadableSlide() {
        settings(30000, false, -1, null);
        // The missing feed never yields slides.
        start(base + "/slides/missing.xml", "Missing", "0");
        assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // An upward swipe with no loaded slide leaves the menu closed.
        swipe(0, -300);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.playlist).getVisibility());
        // A second start() replaces a, so the later finds read the new activity.
        start(base + "/slides/not-an-image.xml", "Not an Image", "0");
        ImageView slide = a.findViewById(R.id.fsSlideShow);
        idle(3000);
        assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The placeholder is checked by the resource it was created from, since it has no slide
        // colour.
        assertEquals(R.drawable.grid_retrieving, shadowOf(slide.getDrawable()).getCreatedFromResId());
        // The unreadable slide leaves no cached file.
        assertEquals(new ArrayList<String>(), files());
    }

    /** A type with one track plays it again at its end; a track that cannot be opened is not started. */
    @Test
    public void musicServiceOneTrackAndUnplayableTrack() {
        DataSource nocturne = DataSource.toDataSource(base + "/media/Classical-nocturne.mp3");
        ShadowMediaPlayer.addMediaInfo(nocturne, new ShadowMediaPlayer.MediaInfo(100000, 0));
        // A single-entry track list is the one-track case.
        MediaPlayerService one = playTrack(base + "/media/Classical-nocturne.mp3");
        MediaPlayer first = one.mPlayer;
        // At the end of the 100000 ms track a new player instance is created and started on the
        // same source.
        idle(100000);
        assertTrue(one.mPlayer != first);
        assertEquals(nocturne, shadowOf(one.mPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(one.mPlayer).getState());
        // Opening this source throws IOException, so the service ends up with no player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(base + "/media/missing.mp3"), new IOException("404"));
        assertNull(playTrack(base + "/media/missing.mp3").mPlayer);
    }

    /**
     * Builds MUSIC_CONTENT as a JSON object with one key "0" mapped to url, e.g.
     * {"0":"<base>/media/x.mp3"}, then runs create and one startCommand on a fresh service.
     */
    private MediaPlayerService playTrack(String url) {
        Intent i = new Intent(app, MediaPlayerService.class).putExtra("MUSIC_CONTENT", "{\"0\":\"" + url + "\"}");
        return Robolectric.buildService(MediaPlayerService.class, i).create().startCommand(0, 1).get();
    }

    /**
     * setup() runs the activity through create, start, resume and visible before the test reads
     * any views.
     */
    private ActivityController<FullscreenSlideShowActivity> start(String link, String title, String dark) {
        Intent i = new Intent(app, FullscreenSlideShowActivity.class)
                .putExtra("showLink", link).putExtra("title", title).putExtra("DarkCaption", dark);
        ActivityController<FullscreenSlideShowActivity> c = Robolectric.buildActivity(FullscreenSlideShowActivity.class, i).setup();
        a = c.get();
        return c;
    }

    /**
     * commit() writes synchronously, so the activity reads these values on create; a null frame is
     * stored as a null string.
     */
    private void settings(int time, boolean caption, int music, String frame) {
        app.getSharedPreferences("ArtCastSettings", 0).edit().putInt("time", time).putBoolean("caption", caption)
                .putInt("music", music).putString("frame", frame).commit();
    }

    static void playlists(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("customplaylist", 0).edit().putString("CustomPlaylist", json).commit();
    }

    static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("customplaylist", 0).getString("CustomPlaylist", "{}");
    }

    /**
     * idleFor advances the main looper's clock by ms and runs every task due by then; idle(0) runs
     * only tasks already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Keeps the low 24 bits of the path hash, e.g. 0x12345678 & 0xffffff = 0x345678, so it
     * compares with an alpha-free pixel.
     */
    static int colour(String name) {
        return ("/large/" + name + ".jpg").hashCode() & 0xffffff;
    }

    /**
     * Returns -1 when no bitmap is shown; masked colours lie in 0..0xffffff, so -1 never matches
     * one.
     */
    static int shown(ImageView v) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        // Reads pixel (1,1) and drops alpha before the comparison.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1) & 0xffffff;
    }

    /**
     * The slide name is the failure message when the wait gives up.
     */
    static void waitSlide(ImageView v, String name) {
        assertTrue(name, Host.idleUntil(() -> shown(v) == colour(name)));
    }

    /**
     * The directory listing is sorted so that assertions do not depend on file system order.
     */
    private List<String> files() {
        String[] names = a.getFilesDir().list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /**
     * Sends key down only, then runs the posted work.
     */
    private void key(int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(0);
    }

    /**
     * Drags across the frame view starting at (400,400), with a move halfway at +40 ms and the up
     * at +80 ms; swipe(-300,0) goes x 400→250→100.
     */
    private void swipe(float dx, float dy) {
        View v = a.findViewById(R.id.fsSlideShowframe);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400 + dx / 2, 400 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0));
        idle(0);
    }

    /**
     * Collects the texts of direct Button children only, in layout order.
     */
    static List<String> buttons(ViewGroup g) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof Button) {
                out.add(((Button) g.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }

    /**
     * Clicks the first view in the menu's scroll content whose text matches, then lets posted work
     * run.
     */
    private void click(String text) {
        find(a.findViewById(R.id.scrollContent), text).performClick();
        idle(0);
    }

    /**
     * Returns the first TextView from Host.views whose text equals text exactly, or null; buttons
     * match because Button extends TextView.
     */
    static View find(View v, String text) {
        List<TextView> found = Host.views(v, TextView.class, t -> text.equals(t.getText().toString()));
        return found.isEmpty() ? null : found.get(0);
    }
}
