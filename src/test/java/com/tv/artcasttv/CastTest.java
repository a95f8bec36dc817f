/*
 * Drives ArtcastHome's casting under Robolectric and reads what reached the receiver from the log
 * entries under the "CastReceiver" tag. mark() remembers how many entries exist, and received()
 * returns only later ones, so each check sees just what its own step caused. Time moves by idling
 * the main looper for exact spans, so the slide timer can be checked to the millisecond. await()
 * also sleeps in real time so work on other threads can finish.
 */
package com.tv.artcasttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.tv.artcasttv.ui.home.Channels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * The load the receiver gets when a session starts, before any gallery is played.
     */
    private static final String PLACEHOLDER = "load https://cast-media.example/chromecast/big.png image/jpeg 0";
    /**
     * Prefix of every message on the app's custom channel; the constants below add a slide's image
     * address to it.
     */
    private static final String NS = "message urn:x-cast:com.tv.artcasttv ";
    private static final String DUNES = NS + "http://media-host.example/large/winter-dunes.jpg";
    private static final String HARBOUR = NS + "http://media-host.example/large/winter-harbour.jpg";
    private static final String LIGHTHOUSE = NS + "http://media-host.example/large/winter-lighthouse.jpg";

    private String base;
    private ActivityController<ArtcastHome> controller;
    private ArtcastHome home;
    private int mark;

    @Before
    public void setUp() {
        base = Host.startFeeds();
        // The casting state is static and outlives each activity, so it is reset here or it would
        // carry over between tests.
        ArtcastHome.CastingGallery = "";
        ArtcastHome.imageUrl = "";
    }

    @After
    public void tearDown() {
        // A session still open is ended by clicking the route button again, so the next test
        // starts with none.
        if (CastContext.getSharedInstance(home).getSessionManager().getCurrentCastSession() != null) {
            home.findViewById(R.id.media_route_button).performClick();
        }
        controller.pause().stop().destroy();
        // Put back the static timeout and image so later tests see the defaults.
        ArtcastHome.timeOut = 60000;
        ArtcastHome.imageUrl = "";
    }

    /** The cast button starts a session (toast, placeholder on the receiver); ending it clears the casting gallery. */
    @Test
    public void sessionStartsAndEndClearsCastingGallery() {
        start(0, false);
        castButton();
        assertEquals("Start Casting Artworks Now...", ShadowToast.getTextOfLatestToast());
        assertTrue(received().contains(PLACEHOLDER));
        play("land-002");
        assertEquals("land-002", ArtcastHome.CastingGallery);
        castButton();
        assertEquals("", ArtcastHome.CastingGallery);
    }

    /** Ending a session stops the show; the next session opens the channel afresh. */
    @Test
    public void endedSessionStopsShowAndNextOpensChannel() {
        startCasting(10000, false);
        // The first click ends the session startCasting opened; the second starts a new one
        // without playing anything.
        castButton();
        castButton();
        mark();
        // Thirty seconds cover three 10000 ms intervals, so hearing nothing at all shows the old
        // show stopped.
        idle(30000);
        assertEquals(List.of(), received());
        tap(R.id.fsInfoPB);
        await(() -> received().contains(DUNES));
        assertEquals(List.of(PLACEHOLDER, NS + "settings:-1,none,1", DUNES), received());
    }

    /** Placeholder, settings, then the first slide at once and one every "time" ms, back to the first after the last. */
    @Test
    public void castGallerySendsSettingsAndSlidesOnTimer() {
        // Music and frame fill the first two fields of the settings message; without them they
        // read -1 and none, as in the other tests.
        settings().putInt("music", 1).putString("frame", "walnut.png").commit();
        start(10000, false);
        castButton();
        play("land-002");
        await(() -> received().contains(DUNES));
        assertEquals(List.of(PLACEHOLDER, NS + "settings:1,walnut.png,1", DUNES), received());
        assertEquals(View.VISIBLE, home.findViewById(R.id.next).getVisibility());
        // Each expectAfter marks first, so its 10000 ms count from the slide before.
        expectAfter(10000, HARBOUR);
        expectAfter(10000, LIGHTHOUSE);
        expectAfter(10000, DUNES);
    }

    /** Time 0 casts the first slide alone, after the placeholder and the settings. */
    @Test
    public void zeroTimeSendsOneSlide() {
        start(0, false);
        castButton();
        play("land-002");
        await(() -> received().contains(DUNES));
        assertEquals(List.of(PLACEHOLDER, NS + "settings:-1,none,1", DUNES), received());
        mark();
        // Ten minutes of looper time with no further message shows that a zero time starts no
        // timer.
        idle(600000);
        assertEquals(List.of(), received());
    }

    /** With captions on each slide carries "@description@timeout". */
    @Test
    public void captionsAppendDescriptionAndTimeout() {
        start(10000, true);
        castButton();
        play("land-002");
        // contains(DUNES) would never match here, since the slide message carries the caption
        // suffix, so the test waits for three messages instead.
        await(() -> received().size() == 3);
        assertEquals(DUNES + "@White dunes under a pale sky@10000", received().get(2));
    }

    /** Playing with the channel already open sends "home:set casting screen" first and restarts the show. */
    @Test
    public void openChannelGetsCastingScreenFirst() {
        startCasting(10000, false);
        // One interval passes first, so the show is running when play is tapped again.
        idle(10000);
        mark();
        home.findViewById(R.id.fsInfoPB).performClick();
        await(() -> received().contains(DUNES));
        assertEquals(List.of(NS + "home:set casting screen", PLACEHOLDER, NS + "settings:-1,none,1", DUNES), received());
    }

    /** The panel's previous and next wrap both ways and cast at once. */
    @Test
    public void nextAndPreviousWrap() {
        startCasting(10000, false);
        // Starting on the first slide, previous wraps to LIGHTHOUSE, the last; next then gives
        // DUNES and HARBOUR, each sent at once.
        tap(R.id.prev);
        assertEquals("Skipping slide show image", ShadowToast.getTextOfLatestToast());
        tap(R.id.next);
        tap(R.id.next);
        assertEquals(List.of(LIGHTHOUSE, DUNES, HARBOUR), received());
        // The timer restarts with the last tap, so LIGHTHOUSE comes 10000 ms after HARBOUR.
        expectAfter(10000, LIGHTHOUSE);
    }

    /** Opening the artcast panel pauses the show; closing it resumes at the current slide. */
    @Test
    public void panelPausesAndCloseResumes() {
        startCasting(10000, false);
        tap(R.id.addplaylist);
        assertEquals(View.VISIBLE, home.findViewById(R.id.playlist).getVisibility());
        // A minute is six slide intervals, so silence shows the panel paused the timer.
        idle(60000);
        assertEquals(List.of(), received());
        tap(R.id.closmain);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.playlist).getVisibility());
        // Closing resends the slide that was showing, DUNES, at once.
        assertEquals(List.of(DUNES), received());
        expectAfter(10000, HARBOUR);
    }

    /** A time setting changed while away moves the show on to the next slide on return. */
    @Test
    public void changedTimeOnReturnMovesShowOn() {
        startCasting(10000, false);
        controller.pause();
        // The new time is stored while the activity is paused, so the home only meets it on
        // resume.
        settings().putInt("time", 30000).commit();
        controller.resume();
        // idle(0) runs the work resume posted without moving the clock.
        idle(0);
        // The show moves on at once to HARBOUR and from then on keeps the new 30000 ms interval.
        assertEquals(List.of(HARBOUR), received());
        expectAfter(30000, LIGHTHOUSE);
    }

    /** A saved artcast casts its stored images from the large-image host. */
    @Test
    public void castArtcastSendsStoredImages() {
        // Stored as the JSON map DataHandler reads: artcast name to image file names.
        storeArtcast("{\"Evening\":[\"a.jpg\",\"b.jpg\"]}");
        start(10000, false);
        castButton();
        play("Evening");
        String a = NS + "http://media-host.example/large/a.jpg";
        await(() -> received().contains(a));
        // The artcast's settings message ends in 0 where a played gallery's ends in 1, and its
        // file names are fetched from the same large-image host as gallery slides.
        assertEquals(List.of(PLACEHOLDER, NS + "settings:-1,none,0", a), received());
        expectAfter(10000, NS + "http://media-host.example/large/b.jpg");
        expectAfter(10000, a);
    }

    /** A video closes the channel, loads as HLS from 0 on the receiver and opens the expanded controls. */
    @Test
    public void castVideoLoadsHlsAndOpensControls() {
        startCasting(10000, false);
        // Back leaves the gallery for the grid, so another cell can be played.
        home.onBackPressed();
        play("feat-001");
        // Exactly one message, the load, shows that nothing went out on the custom channel for the
        // video.
        assertEquals(List.of("load " + base + "/media/restorer.mp4 application/x-mpegurl 0"), received());
        // Running the posted work lets the home react to the player's status and start the
        // controls screen.
        idle(0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ExpandedControlsActivity.class.getName(), next.getComponent().getClassName());
        home.onBackPressed();
        play("land-002");
        await(() -> received().contains(DUNES));
        // A gallery played after the video starts again with the placeholder load, so the channel
        // is set up afresh.
        assertEquals(PLACEHOLDER, received().get(0));
    }

    /** New Artcast with an empty name saves nothing; with a name it stores the casting image and resumes. */
    @Test
    public void addCastingImageToNewArtcast() {
        storeArtcast("{\"Mine\":[\"x.jpg\"]}");
        startCasting(10000, false);
        tap(R.id.addplaylist);
        assertEquals("Add Artwork to Artcast", ((TextView) home.findViewById(R.id.title)).getText().toString());
        // New Artcast comes first, then the stored artcast.
        assertEquals(List.of("New Artcast", "Mine"), panelButtons());
        panelButton("New Artcast").performClick();
        // With the name field empty, Add leaves the store as it was and the panel open.
        tap(R.id.add);
        assertEquals("{\"Mine\":[\"x.jpg\"]}", storedArtcasts());
        assertEquals(View.VISIBLE, home.findViewById(R.id.playlist).getVisibility());
        panelButton("New Artcast").performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.addnew).getVisibility());
        ((EditText) home.findViewById(R.id.playlistname)).setText("Winter");
        tap(R.id.add);
        // Winter is added after Mine, in insertion order, holding the casting image by its file
        // name, the last part of its address.
        assertEquals("{\"Mine\":[\"x.jpg\"],\"Winter\":[\"winter-dunes.jpg\"]}", storedArtcasts());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.playlist).getVisibility());
        // Adding closes the panel, and the paused show resumes with the current slide.
        assertEquals(List.of(DUNES), received());
    }

    /** An existing artcast takes the image; then only that artcast is offered, to remove it. */
    @Test
    public void existingArtcastTakesImageThenOffersRemoval() {
        storeArtcast("{\"Mine\":[\"x.jpg\"]}");
        startCasting(10000, false);
        tap(R.id.addplaylist);
        panelButton("Mine").performClick();
        assertEquals("{\"Mine\":[\"x.jpg\",\"winter-dunes.jpg\"]}", storedArtcasts());
        tap(R.id.addplaylist);
        assertEquals("Remove From Artcast", ((TextView) home.findViewById(R.id.title)).getText().toString());
        // The image now belongs to Mine, so the panel turns to removal and lists only that
        // artcast.
        assertEquals(List.of("Mine"), panelButtons());
        panelButton("Mine").performClick();
        assertEquals("{\"Mine\":[\"x.jpg\"]}", storedArtcasts());
    }

    /**
     * Stores the slide time and caption setting before the activity is built, then waits until the
     * feeds have put the land-002 cell on screen.
     */
    private void start(int time, boolean caption) {
        settings().putInt("time", time).putBoolean("caption", caption).commit();
        controller = Robolectric.buildActivity(ArtcastHome.class).setup();
        home = controller.get();
        await(() -> cell(home.findViewById(R.id.fragment_container), "land-002") != null);
    }

    /**
     * Leaves a gallery casting with its first slide sent and the mark set after it, so tests start
     * from a running show.
     */
    private void startCasting(int time, boolean caption) {
        start(time, caption);
        castButton();
        play("land-002");
        await(() -> received().contains(DUNES));
        mark();
    }

    private void castButton() {
        home.findViewById(R.id.media_route_button).performClick();
    }

    /**
     * Opens a cell with a lone ACTION_UP event and waits for the gallery's play button. It then
     * marks, so received() holds only what playing sends.
     */
    private void play(String id) {
        View[] c = new View[1];
        await(() -> (c[0] = cell(home.findViewById(R.id.fragment_container), id)) != null);
        c[0].dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> home.findViewById(R.id.fsInfoPB) != null);
        mark();
        tap(R.id.fsInfoPB);
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        // idle(0) runs the work the click posted without moving the clock, so timer checks stay
        // exact.
        idle(0);
    }

    private static View cell(View v, String id) {
        // The first SingleButton whose id field matches, or null while the cell is not shown yet.
        List<Channels.SingleButton> found = Host.views(v, Channels.SingleButton.class, b -> id.equals(b.id));
        return found.isEmpty() ? null : found.get(0);
    }

    private List<String> panelButtons() {
        ViewGroup list = home.findViewById(R.id.scrollContent);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((Button) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private View panelButton(String name) {
        ViewGroup list = home.findViewById(R.id.scrollContent);
        return list.getChildAt(panelButtons().indexOf(name));
    }

    private void mark() {
        mark = ShadowLog.getLogsForTag("CastReceiver").size();
    }

    private List<String> received() {
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CastReceiver")) {
            all.add(item.msg);
        }
        // min keeps the start in range when the log holds fewer entries than the mark.
        return all.subList(Math.min(mark, all.size()), all.size());
    }

    /**
     * Pins a timer to within 50 ms. With 10000, nothing may arrive in the first 9950 ms and
     * exactly the one message in the next 50.
     */
    private void expectAfter(long ms, String message) {
        mark();
        idle(ms - 50);
        assertEquals(List.of(), received());
        idle(50);
        assertEquals(List.of(message), received());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier condition) {
        // Up to 500 rounds of 5 ms looper time and 15 ms real sleep. That gives 2.5 s of looper
        // time and at least 7.5 s of real time before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(5);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static SharedPreferences.Editor settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ArtCastSettings", Context.MODE_PRIVATE).edit();
    }

    private static void storeArtcast(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("customplaylist", 0).edit()
                .putString("CustomPlaylist", json).commit();
    }

    private static String storedArtcasts() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("customplaylist", 0).getString("CustomPlaylist", null);
    }
}
