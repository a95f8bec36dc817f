/*
 * Exercises the video and slide-show screens under Robolectric against feeds whose URLs all start
 * with the address Host.startFeeds returns. Each test either builds a FullscreenVideoActivity from
 * an intent carrying feedLink and title extras, or builds an ArtcastHome and swaps a
 * SlideShowFragment or VideoFragment into its fragment container through load. Assertions read
 * shadow state such as the video path, the play state, dialogs and drawable sources. Time is
 * stepped with the idle, waitSlide and shown helpers shared from SlideShowTest. setUp runs before
 * every test, so each one starts with fresh feeds, storage stats for the files directory and IsTab
 * cleared.
 */
package com.tv.artcasttv;

import static com.tv.artcasttv.SlideShowTest.colour;
import static com.tv.artcasttv.SlideShowTest.idle;
import static com.tv.artcasttv.SlideShowTest.shown;
import static com.tv.artcasttv.SlideShowTest.waitSlide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.tv.artcasttv.ui.SlideShowFragment;
import com.tv.artcasttv.ui.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {
    /**
     * Prefix of every feed and media URL used below, as returned by Host.startFeeds.
     */
    private String base;
    private Application app;
    private ArtcastHome home;

    @Before
    public void setUp() {
        base = Host.startFeeds();
        app = RuntimeEnvironment.getApplication();
        // Gives StatFs queries on the app's files directory fixed counts of 100000 total, free and
        // available blocks, so storage checks against that directory see non-zero space.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        // IsTab is static, so it is set explicitly before each test rather than inheriting
        // whatever value earlier code left.
        ArtcastHome.IsTab = false;
    }

    /** FullscreenVideoActivity plays feedLink with a controller; the loading dialog closes when prepared; back finishes. */
    @Test
    public void videoPlaysAndBackFinishes() {
        FullscreenVideoActivity a = video();
        VideoView v = a.findViewById(R.id.fsVideo);
        // The path must equal the feedLink extra that video() put on the intent, and START shows
        // playback was requested without waiting for preparation.
        assertEquals(base + "/media/gallery-walk.mp4", shadowOf(v).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
        // Reads the VideoView's private mMediaController field by reflection; a non-null value
        // shows a media controller was attached.
        assertNotNull(ReflectionHelpers.getField(v, "mMediaController"));
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Loading Gallery Walk ...", shadowOf(d).getMessage().toString());
        // Invokes the prepared listener directly, as the player would once the media is ready; the
        // loading dialog must be dismissed in response.
        shadowOf(v).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(d.isShowing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Back on the loading dialog cancels it and leaves the video screen. */
    @Test
    public void cancellingLoadingDialogFinishes() {
        FullscreenVideoActivity a = video();
        // Back on the dialog cancels it; idle(0) runs the posted cancel handling before finishing
        // is checked.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(0);
        assertTrue(a.isFinishing());
    }

    /** SlideShowFragment in ArtcastHome's container hides the navigation, reads slides and music feed, cycles images every "time" ms with captions, D-pad right/left wrap; leaving stops the show and the keep-awake flag. */
    @Test
    public void slideShowFragmentCyclesAndSkips() {
        // Five seconds per slide with captions on; commit writes synchronously, so the values are
        // in place before the fragment reads them.
        app.getSharedPreferences("ArtCastSettings", 0).edit().putInt("time", 5000).putBoolean("caption", true).commit();
        View root = load(SlideShowFragment.newInstance(base + "/slides/night-skies.xml", "Night Skies"));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.nav_view).getVisibility());
        ImageView slide = root.findViewById(R.id.fsSlideShow);
        TextView caption = root.findViewById(R.id.caption);
        waitSlide(slide, "starry");
        assertEquals("Swirling stars above a sleeping village, oil on canvas", caption.getText().toString());
        // Timeline from when starry first shows: the caption is gone by 2800 ms and back by 3200
        // ms, starry is still shown at 4400 ms, and after 5200 ms waitSlide sees moonrise.
        idle(2800);
        assertEquals(View.GONE, caption.getVisibility());
        idle(400);
        assertEquals(View.VISIBLE, caption.getVisibility());
        idle(1200);
        assertEquals(colour("starry"), shown(slide));
        idle(800);
        waitSlide(slide, "moonrise");
        // The slides run starry, moonrise, aurora; right from aurora wraps to starry, and left
        // from starry wraps back to aurora.
        key(slide, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitSlide(slide, "aurora");
        key(slide, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitSlide(slide, "starry");
        key(slide, KeyEvent.KEYCODE_DPAD_LEFT);
        waitSlide(slide, "aurora");
        // Replacing the show with an empty Fragment leaves the screen, which must clear
        // FLAG_KEEP_SCREEN_ON on the window.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Fragment()).commitNow();
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        idle(5000);
        // After a further full 5000 ms interval the slide must still be aurora; idleUntil
        // returning false means the image never changed.
        assertFalse(Host.idleUntil(() -> shown(slide) != colour("aurora")));
    }

    /** A slide feed that fails to load does not bring the fragment down; a slide that is no image shows the placeholder. */
    @Test
    public void slideShowFragmentFailedFeedAndUnreadableSlide() {
        // Only survival is checked for the missing feed; the next replacement must still run on
        // the same activity.
        load(SlideShowFragment.newInstance(base + "/slides/missing.xml", "Missing"));
        Fragment f = SlideShowFragment.newInstance(base + "/slides/not-an-image.xml", "Not an Image");
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commitNow();
        ImageView slide = f.getView().findViewById(R.id.fsSlideShow);
        // The placeholder is recognised by the resource id its drawable was created from, not by
        // pixels.
        assertTrue(Host.idleUntil(() -> slide.getDrawable() != null
                && shadowOf(slide.getDrawable()).getCreatedFromResId() == R.drawable.grid_retrieving));
    }

    /** VideoFragment in ArtcastHome's container hides the navigation and plays the video. */
    @Test
    public void videoFragmentPlays() {
        View root = load(VideoFragment.newInstance(base + "/media/gallery-walk.mp4", "Gallery Walk"));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.nav_view).getVisibility());
        VideoView v = root.findViewById(R.id.fsVideo);
        assertEquals(base + "/media/gallery-walk.mp4", shadowOf(v).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
    }

    /**
     * Runs the activity through setup, so it is created, started and resumed before any assertion.
     */
    private FullscreenVideoActivity video() {
        Intent i = new Intent(app, FullscreenVideoActivity.class)
                .putExtra("feedLink", base + "/media/gallery-walk.mp4").putExtra("title", "Gallery Walk");
        return Robolectric.buildActivity(FullscreenVideoActivity.class, i).setup().get();
    }

    /**
     * Creates a fresh ArtcastHome and stores it in home; commitNow makes the swap synchronous, so
     * f.getView() is non-null on return.
     */
    private View load(Fragment f) {
        home = Robolectric.buildActivity(ArtcastHome.class).setup().get();
        // Waiting until the navigation is visible first means the later INVISIBLE checks can only
        // come from the loaded fragment.
        assertTrue(Host.idleUntil(() -> home.findViewById(R.id.nav_view).getVisibility() == View.VISIBLE));
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commitNow();
        return f.getView();
    }

    /**
     * Sends only an ACTION_DOWN event to the view, then idles so any slide change it posts runs
     * before the caller checks.
     */
    private static void key(View v, int code) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(0);
    }

    /** The video screen started without extras can be paused and left with back. */
    @Test
    public void videoWithoutExtrasPausesAndBacks() {
        // No extras are given, so the activity must cope with a missing feedLink and title; pause
        // then resume exercises that lifecycle path.
        ActivityController<FullscreenVideoActivity> c = Robolectric.buildActivity(FullscreenVideoActivity.class).setup();
        c.pause().resume();
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
    }
}
