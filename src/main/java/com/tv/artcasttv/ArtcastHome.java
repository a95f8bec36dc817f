/*
 * Loads the content catalogue on a background task and then shows it in one of two ways. On a
 * phone or tablet, fragments are swapped under a bottom navigation bar. On a TV device, a vertical
 * column of channel rows is built in code, with search and settings buttons at the end. In phone
 * mode it also drives a Cast session: image galleries are sent as timed slide URLs over a custom
 * message channel, and videos go to the remote media client. Static maps carry the loaded content
 * and the current selection to the fragments, which call back through the listener interfaces
 * implemented here. The Favorites, Recently Watched and My Artcasts rows are re-synced with stored
 * lists on resume, on back and from the favorites tab.
 */
package com.tv.artcasttv;

import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.tv.artcasttv.data.CustomExceptionHandler;
import com.tv.artcasttv.data.DataHandler;
import com.tv.artcasttv.data.XmlPullSlides;
import com.tv.artcasttv.data.Xmlchannel;
import com.tv.artcasttv.ui.CategoryFragment;
import com.tv.artcasttv.ui.GalleryFragment;
import com.tv.artcasttv.ui.home.Channels;
import com.tv.artcasttv.ui.home.HomeFragment;
import com.tv.artcasttv.ui.search.SearchFragment;
import com.tv.artcasttv.ui.settings.SettingsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * One callback interface per fragment plus the bottom navigation listener, so every fragment sends
 * its selections and cast actions back to this activity, which owns the cast state and the
 * fragment container.
 */
public class ArtcastHome extends AppCompatActivity implements HomeFragment.OnHomeFragmentInteractionListener, GalleryFragment.OnGalleryFragmentInteractionListener,
        CategoryFragment.OnCategoryFragmentInteractionListener, SearchFragment.OnSearchFragmentInteractionListener,
        SettingsFragment.OnSettingsFragmentInteractionListener,

        BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Maps playlist titles to lists of image file names. It is reloaded from DataHandler before
     * each use, and makeSlidesFromMemory prefixes each name with a fixed host path to get the
     * slide URL.
     */
    public static LinkedHashMap<String, ArrayList<String>> CustomPlaylist = new LinkedHashMap<String, ArrayList<String>>();
    /**
     * The whole catalogue, keyed by channel title in the order the loader put it.
     * PullContentTask.onPostExecute replaces it as a whole. RefreshTVRow writes back the
     * Favorites, Recently Watched and My Artcasts entries, and the TV layout reads those three
     * keys directly.
     */
    public static LinkedHashMap<String, Xmlchannel.MainChannel> ArtCastContent = new LinkedHashMap<String, Xmlchannel.MainChannel>();
    /**
     * Holds at most one entry. getCategoryFragment clears it and puts the chosen channel in just
     * before it creates CategoryFragment, so the fragment sees only the latest selection.
     */
    public static LinkedHashMap<String, Xmlchannel.MainChannel> SelectedCategorycontent = new LinkedHashMap<String, Xmlchannel.MainChannel>();

    /**
     * Key of the category last placed in SelectedCategorycontent.
     */
    public static String SelectedCategory = "";
    /**
     * URL of the slide most recently sent to the receiver.
     */
    public static String imageUrl = "";
    /**
     * Id of the gallery being cast. The session listener clears it when the session ends, fails or
     * is suspended.
     */
    public static String CastingGallery = "";

    /**
     * Set only on a non-TV device whose diagonal works out to at least 6.5 inches. Nothing shown
     * here sets it back to false.
     */
    public static boolean IsTab = false;
    /**
     * Holds one item under key 0, replaced by getGalleryFragment before each GalleryFragment is
     * created.
     */
    public static LinkedHashMap<Integer, Xmlchannel.ChannelItem> SelectedGalleryContent = new LinkedHashMap<Integer, Xmlchannel.ChannelItem>();

    /**
     * Screen metrics captured in onCreate. initFocus uses Screenwidth to centre the focused tile
     * in its row.
     */
    public static float Screenheight;
    public static float Screenwidth;
    public static float logicalDensity;
    /**
     * Milliseconds each slide stays up. CastGallery and onResume reload it from the "time" setting
     * with a default of 30000, so the starting value holds only until then. A value of 0 makes
     * setCurrImage send one slide and schedule nothing more.
     */
    public static int timeOut = 60000;
    NetworkInfo ni = null;
    ConnectivityManager cm = null;
    ProgressDialog dialog = null;
    SharedPreferences ArtCastSettings;
    /**
     * Main-thread handler that carries the slide chain and the delayed send and preparation steps.
     * removeCallbacksAndMessages(null) on it drops all of them at once, and that is how the chain
     * is stopped.
     */
    Handler handler = new Handler();
    ScrollView hscrollViewMain;
    private CastContext mCastContext = null;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    public CastSession mCastSession;
    /**
     * Non-null only while message callbacks are registered on the current session. sendMessage
     * uses it as the gate for sending.
     */
    CastChannel mChannel;
    private MediaInfo mSelectedMedia;
    /**
     * Set when send starts a show and cleared by CastGallery and on disconnect. onResume restarts
     * the chain only while it is true.
     */
    private boolean liveSlideshow = false;
    List<String> slideImages;
    List<String> slidedescriptions;
    /**
     * Read from the "caption" setting. When true, each slide message also carries the slide
     * description and the timeout.
     */
    private boolean captionvalue = false;
    List<String> slideBitmaps;
    /**
     * Frame and dark-caption values that go into the settings message sent before the first slide.
     */
    String frame = "none";
    String DarkCaption = "0";
    /**
     * currentPic is the index of the slide last sent. timer is a delay multiplier of 0 or 1: the
     * first post of a run waits 0 ms and later posts wait timeOut.
     */
    int currentPic = 0;
    int timer = 0;
    /**
     * The timeout that was in force when the current slide was scheduled. onResume compares it
     * with the reloaded setting to decide whether to reschedule.
     */
    int localTimeout;
    /**
     * The slide runnable most recently posted to handler.
     */
    Runnable nextPic;
    public RemoteMediaClient remoteMediaClient;
    private MediaRouteButton mMediaRouteButton;
    BottomNavigationView navView;
    DataHandler dataHandler;
    View cast_mini_controller;


    final int CONNECTED = 4;

    /**
     * 1 for phone or tablet, 2 for a TV device. It is chosen once in onCreate, and every layout
     * and cast branch below depends on it.
     */
    Integer APP_MODE = 1;
    /**
     * Music choice read from the "music" setting, -1 by default. It is sent as the first field of
     * the settings message.
     */
    Integer musicType = -1;


    /**
     * TV-only views. They stay null in phone mode, so the TV layout and focus methods must run
     * only when APP_MODE is 2.
     */
    LinearLayout scrollContent = null;
    LinearLayout scrollContainer = null;
    LinearLayout HomeScreen = null;
    ImageView splashScreen = null;

    /**
     * Child indexes in scrollContent of the three personal rows. SetTVLayOut overwrites these
     * defaults. RefreshTVRow removes and re-adds the child at the stored index, so the slots must
     * keep their positions.
     */
    int FavoritesRow = 3;
    int RecentlyWatchedRow = 4;
    int ArtcastRow = 5;


    /**
     * The view chosen to receive focus by setFocus or initFocus.
     */
    View nextFocus = null;

    Handler focushandler = new Handler();
    /**
     * Retried one second later by initFocus when it finds no tile to focus.
     */
    Runnable rInitFocus = new Runnable() {

        public void run() {
            initFocus();
        }
    };
    /**
     * Retried one second later by setFocus when it has found no focus target yet.
     */
    Runnable rsetFocus = new Runnable() {
        public void run() {
            setFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The UI mode decides the app mode. The TV layout is used only when the system reports a
        // television UI mode.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Screenheight = metrics.heightPixels;
        Screenwidth = metrics.widthPixels;
        logicalDensity = metrics.density;
        Log.e("home", "--logicalDensity" + logicalDensity);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.e("full", "Running on a TV Device");
            APP_MODE = 2;
        } else {
            Log.e("full", "Running on a non-TV Device");
            APP_MODE = 1;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Diagonal in inches from pixel counts and dpi. For example, 1080x1920 px at 420 dpi
            // gives 2.57 and 4.57 inches, so sqrt(6.61 + 20.9) is about 5.24, below 6.5, and IsTab
            // stays false.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            if (screenInches >= 6.5) {
                IsTab = true;
            }
        }

        if (APP_MODE == 1) {

            // The phone layout keeps the navigation bar and cast button hidden until content has
            // loaded, when ShowPhoneHome reveals them over the splash image.
            setContentView(R.layout.activity_artcast_home);

            navView = findViewById(R.id.nav_view);
            mMediaRouteButton = findViewById(R.id.media_route_button);
            cast_mini_controller = findViewById(R.id.cast_mini_controller);
            HidePhoneHome();
            navView.setOnNavigationItemSelectedListener(this);

            slideImages = new ArrayList<String>();
            slidedescriptions = new ArrayList<String>();
            slideBitmaps = new ArrayList<String>();
            // The listener object has to exist before it is registered with the session manager a
            // few lines below.
            setupCastListener();
            mCastContext = CastContext.getSharedInstance(getApplicationContext());
            // Picks up a session that is already running, so casting continues across a restart of
            // this activity.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            mCastContext.getSessionManager().addSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);

        } else {

            // The TV layout starts with HomeScreen hidden. SetTVLayOut shows it once there is
            // content.
            setContentView(R.layout.tv_artcast);
            scrollContainer = (LinearLayout) findViewById(R.id.scrollContainer);
            scrollContent = (LinearLayout) findViewById(R.id.scrollContent);
            hscrollViewMain = (ScrollView) findViewById(R.id.scrollViewMain);

            HomeScreen = (LinearLayout) findViewById(R.id.HomeScreen);
            HomeScreen.setVisibility(View.GONE);
        }

        splashScreen = (ImageView) findViewById(R.id.splashScreen);

        dataHandler = new DataHandler(getApplicationContext());

        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        ni = cm.getActiveNetworkInfo();

        // The default handler is process-wide, so it is installed only when the current one is not
        // already a CustomExceptionHandler. This avoids wrapping it again when the activity is
        // recreated.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }

        // With no active connection the user sees only a toast. Content is never fetched in that
        // case and the splash image stays up.
        if (checkConn(ni)) {
            FetchContentForHomeScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so session callbacks arrive only while this
        // activity is in the foreground.
        if (mCastContext != null && APP_MODE == 1) {
            mCastContext.getSessionManager().removeSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, before content has loaded. At that point the
        // channel lookups return null and RefreshTVRow changes nothing.
        RefreshFavoritesNRecentlyWatched();
        // restart the slide timer if the timeout setting changed
        if (APP_MODE == 1) {
            // Example: if the setting changed from 30000 to 10000 while a show was live, pending
            // posts are dropped. On the last slide the show restarts from slide 0; otherwise the
            // next slide goes out at once and later slides use the new timeout.
            timeOut = getSharedPreferences("ArtCastSettings", MODE_PRIVATE).getInt("time", 30000);
            if (localTimeout != timeOut) {
                if (mCastSession != null) {
                    if (liveSlideshow) {
                        handler.removeCallbacksAndMessages(null);
                        if (currentPic == slideImages.size() - 1) {
                            grabImages();
                        } else {
                            currentPic++;
                            timer = 0;
                            setCurrImage(currentPic);
                        }
                    }

                }
            }
            // mCastContext is set in onCreate for phone mode, so it is only touched under the same
            // APP_MODE check.
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        }


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


    }

    /**
     * Used while the splash image shows, so the user cannot navigate or cast before the catalogue
     * is loaded.
     */
    private void HidePhoneHome() {

        mMediaRouteButton.setVisibility(View.INVISIBLE);
        navView.setVisibility(View.GONE);

    }

    private void ShowPhoneHome() {
        mMediaRouteButton.setVisibility(View.VISIBLE);
        navView.setVisibility(View.VISIBLE);
        splashScreen.setVisibility(View.GONE);
    }

    /**
     * A null NetworkInfo means there is no active network, and it is treated the same as a
     * disconnected one.
     */
    private boolean checkConn(NetworkInfo ni) {
        boolean checkit = false;
        if (ni == null || !ni.isConnected()) {

            Toast.makeText(this, "Not connected to Internet ."
                    , Toast.LENGTH_LONG).show();
        } else {
            checkit = true;
        }
        return checkit;
    }

    private void FetchContentForHomeScreen() {


        String url = "All";
        Log.e("channel", "fetch");
        Log.d("home", "call to start task");
        // The serial executor runs these tasks one at a time, so two loads never overlap.
        new PullContentTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, url);


    }


    @Override
    public void onAttachFragment(Fragment fragment) {

        if (fragment instanceof HomeFragment) {
            HomeFragment fr = (HomeFragment) fragment;
            fr.setHomeFragmentInteractionListener(this);
        }

        if (fragment instanceof GalleryFragment) {
            GalleryFragment fr = (GalleryFragment) fragment;
            fr.setGalleryFragmentInteractionListener(this);
        }

        if (fragment instanceof SearchFragment) {
            SearchFragment fr = (SearchFragment) fragment;
            fr.setSearchFragmentInteractionListener(this);
        }
        if (fragment instanceof SettingsFragment) {
            SettingsFragment fr = (SettingsFragment) fragment;
            fr.setSettingsFragmentInteractionListener(this);
        }
        if (fragment instanceof CategoryFragment) {
            CategoryFragment fr = (CategoryFragment) fragment;
            fr.setCategoryFragmentInteractionListener(this);
        }

    }

    @Override
    public void SwitchToOnHomeItemSelected(Xmlchannel.ChannelItem item) {
        Log.e("channel", "fr1");
        Fragment fragment = null;
        // Items that are neither Carousel nor Category open a gallery. Category items open the
        // channel stored in ArtCastContent under the item title, and Carousel items also open a
        // gallery. None of these trims the back stack.
        if (item.type.equals("Carousel") || item.type.equals("Category")) {

        } else {
            Log.e("channel", "show screen");
            fragment = getGalleryFragment(item);
            loadFragment(fragment, false);
        }
        if (item.type.equals("Category")) {
            Log.e("channel", "show category");
            final Xmlchannel.MainChannel channel = ArtCastContent.get(item.title);

            fragment = getCategoryFragment(item.title, channel);
            loadFragment(fragment, false);
        }

        if (item.type.equals("Carousel")) {

            fragment = getGalleryFragment(item);
            loadFragment(fragment, false);
        }

    }


    @Override
    public void onSearchResult(Xmlchannel.MainChannel SelectedContent) {

        // A search result is already a whole channel, so it goes straight into the category screen
        // under its own title.
        Fragment fragment = getCategoryFragment(SelectedContent.title, SelectedContent);
        loadFragment(fragment, false);
    }

    @Override
    public void BackfromSettings() {
        onBackPressed();
    }


    @Override
    public void onPlayButtonClicked(Xmlchannel.ChannelItem item) {
        CastGallery(item);
    }

    @Override
    public void skipNext() {
        // Example with 5 slides: at currentPic 4, skipNext makes it 5, and grabImages(5) wraps it
        // to 0. At 0, skipPrev makes it -1, which wraps to 4. With no session the index is not
        // touched.
        if (mCastSession != null) {
            Toast.makeText(this, "Skipping slide show image",
                    Toast.LENGTH_SHORT).show();
            currentPic++;
            grabImages(currentPic);
        }
    }

    @Override
    public void skipPrev() {
        if (mCastSession != null) {
            Toast.makeText(this, "Skipping slide show image",
                    Toast.LENGTH_SHORT).show();
            currentPic--;
            grabImages(currentPic);

        }
    }

    @Override
    public void pauseSlideShow() {
        // Drops every pending slide post and leaves currentPic as it is. resumeSlideShow then
        // resends that slide at once, because grabImages(int) resets timer to 0.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void resumeSlideShow() {
        grabImages(currentPic);
    }

    @Override
    public void onCategoryItemSelected(Xmlchannel.ChannelItem item) {
        Log.e("channel", "fr1");
        Fragment fragment = getGalleryFragment(item);
        loadFragment(fragment, false);

    }

    @Override
    public void onCategoryPlayButtonClicked(Xmlchannel.ChannelItem item) {
        CastGallery(item);
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment = null;
        Log.e("channel", "Switch Option");
        boolean ContentLoaded = true;
        switch (item.getItemId()) {
            case R.id.navigation_home:
                fragment = HomeFragment.newInstance();
                break;

            case R.id.navigation_fav:
                RefreshFavoritesNRecentlyWatched();
                final Xmlchannel.MainChannel channel = ArtCastContent.get("Favorites");


                fragment = getCategoryFragment("Favorites", channel);
                if (channel == null || channel.GetContentSize() == 0) {
                    ContentLoaded = false;
                }
                break;


            case R.id.navigation_search:
                fragment = new SearchFragment();
                break;

            case R.id.navigation_settings:
                fragment = new SettingsFragment();
                break;


            default:
                break;
        }

        if (ContentLoaded) {
            return loadFragment(fragment, true);
        } else {
            Toast.makeText(getApplicationContext(), "Add Gallery to Favorites", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Resets the shared selection before the fragment is created, so CategoryFragment reads only
     * this key and channel.
     */
    private Fragment getCategoryFragment(String key, Xmlchannel.MainChannel values) {
        SelectedCategorycontent.clear();
        SelectedCategorycontent.put(key, values);
        SelectedCategory = key;
        return CategoryFragment.newInstance();

    }

    private Fragment getGalleryFragment(Xmlchannel.ChannelItem item) {
        SelectedGalleryContent.clear();
        SelectedGalleryContent.put(0, item);
        return GalleryFragment.newInstance();
    }

    //method to load frame-view on the fragment container
    private boolean loadFragment(Fragment fragment, Boolean addTobackstack) {

        // With addTobackstack, Home pops back to before its own entry; other screens pop entries
        // until one remains. Pops are queued and the count
        // does not change during the loop, so with four entries it pops three times. Each
        // committed fragment goes on the back stack under its class name.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        String fragmentTag = fragment.getClass().getName();

        //switching fragment
        if (fragment != null) {

            if (addTobackstack) {
                if (fragmentTag.equals(HomeFragment.class.getName())) {
                    fragmentManager.popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount() - 1; ++i) {
                        fragmentManager.popBackStack();
                    }
                }

            }
            // If a fragment with this class tag is still held by the manager, that instance is
            // shown again and the new one is dropped, so its state survives.
            Fragment oldFragment = fragmentManager.findFragmentByTag(fragmentTag);

            if (oldFragment != null) {
                fragment = oldFragment;
                Log.e("channel", "old Fragement for " + fragmentTag);
            }


            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(fragmentTag);
            // commitAllowingStateLoss lets the switch go through even after state has been saved,
            // when a plain commit would throw. The result is true only when a commit was made.
            if (!getSupportFragmentManager().isDestroyed()) {
                transaction.commitAllowingStateLoss();
                return true;
            }
            return false;
        }
        return false;

    }


    private void setupCastListener() {
        // Disconnect paths clear CastingGallery, stop the slide chain and drop the channel and
        // the session, so the next session opens a channel of its own.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);

                Log.e("cast", "session resumed");
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
                Log.e("cast", "session resume failed");
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
                Log.e("cast", "session started");
                // Each new session first loads a fixed image on the receiver media client, before
                // any gallery is cast.
                loadRemoteMedia("https://cast-media.example/chromecast/big.png");

            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
                Log.e("cast", "session start failed : " + error);
            }

            @Override
            public void onSessionStarting(CastSession session) {
                Log.e("cast", "session starting");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.e("cast", "session ending");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Log.e("cast", "session resuming");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Log.e("cast", "session suspended");
                onApplicationDisconnected();
            }

            // Only records the session. The message channel is opened later, by the first gallery
            // cast through startCustomMessageChannel.
            private void onApplicationConnected(CastSession castSession) {
                Log.e("cast", "app connected");
                mCastSession = castSession;
                Toast.makeText(getApplicationContext(), "Start Casting Artworks Now...", Toast.LENGTH_SHORT).show();

            }

            private void onApplicationDisconnected() {
                CastingGallery = "";
                handler.removeCallbacksAndMessages(null);
                liveSlideshow = false;
                cleanupSession();
            }
        };
    }

    private void PrepareAndStartSlideShow(String enclosure_url, String type, String title) {

        // when the enclosure url is "playlist", build the slide show from the stored playlist with this title

        if (enclosure_url.equals("playlist")) {
            Log.e("channel", "title : " + title);
            makeSlidesFromMemory(title);
        } else {
            // Start pulling slide data for caption text etc
            new PullSlidesTask().execute(enclosure_url);
        }

    }

    private void startCustomMessageChannel(String enclosure_url, String type, String title) {
        // Does nothing unless there is a session and no channel yet. The namespace comes from a
        // string resource and must match the one the receiver listens on. When registration fails
        // the channel is reset to null, so the next cast tries again.
        if ((mCastSession != null) && (mChannel == null)) {
            mChannel = new CastChannel(getString(R.string.cast_namespace));
            try {
                mCastSession.setMessageReceivedCallbacks(
                        mChannel.getNamespace(), mChannel);
                Log.e("full", "Message channel started");
                // The slide show is prepared only after registration succeeds, because the slide
                // messages need the channel.
                PrepareAndStartSlideShow(enclosure_url, type, title);
            } catch (IOException e) {
                Log.e("full", "Error starting message channel", e);
                mChannel = null;
            }
        }
    }

    private void makeSlidesFromMemory(String title) {
        Log.e("FullscreenSlideShow", "make");
        slideImages.clear();
        slidedescriptions.clear();
        // The playlist is reloaded so that edits made since the catalogue loaded are used.
        CustomPlaylist = dataHandler.GetPlayList();
        ArrayList<String> list = CustomPlaylist.get(title);
        Log.e("channel", "makeSlides :" + list);
        // For an unknown title both lists stay empty, and setCurrImage then sends nothing.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {

            slideImages.add("http://media-host.example/large/" + list.get(i));
            // An empty description for each image keeps both lists the same length, which
            // setCurrImage indexes in step. With captions on, each message ends in "@@" followed
            // by the timeout.
            slidedescriptions.add("");
        }


        Log.e("Slides", "Slides pulled");
        // If the session or channel went away while the list was built, the show is not started.
        if ((mCastSession != null) && (mChannel != null)) {
            Log.e("fullSlides", "Slides pulled and calling send");
            send();
        }
    }

    /**
     * Runs on handler 1 ms later. grabImages runs last, so the receiver gets the placeholder media
     * load and the settings message before the first image URL, e.g. "settings:-1,none,0" for
     * default music, frame and caption; with time 0 the one slide goes out at once, after them.
     */
    public void send() {
        Runnable send = new Runnable() {
            @Override
            public void run() {
                // Marks the show as live before anything is sent, so an onResume that comes in
                // between will reschedule it.
                liveSlideshow = true;
                loadRemoteMedia("https://cast-media.example/chromecast/big.png");
                String msg = "settings:" + Integer.toString(  ArtcastHome.this.musicType ) + "," + frame + "," + ArtcastHome.this.DarkCaption;
                Log.e("musictype", "sending music type to" + msg + ", CAPTION: " +captionvalue);
                sendMessage(msg);
                grabImages();
            }
        };
        handler.postDelayed(send, 1);


    }

    private void loadRemoteMedia(String url) {
        // remoteMediaClient is kept in the field because onBackPressed uses it to stop playback.
        if (mCastSession == null) {
            return;
        }
        remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.load(buildMediaInfo(url));
    }

    private void sendMessage(String message) {
        Log.e("fulls", "sendmessage");
        // Messages are dropped when no channel is open. mChannel is set only while a session
        // exists, and cleanupSession clears the channel before the session, so mCastSession is
        // non-null here.
        if (mChannel != null) {
            mCastSession.sendMessage(mChannel.getNamespace(), message);
            Log.e("fulls", "Casting image/sending musictype" + message);
        }
    }

    private MediaInfo buildMediaInfo(String url) {
        // A photo entry with a blank title and no stream type, sent as image/jpeg.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, " ");

        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_NONE)
                .setContentType("image/jpeg")
                .setMetadata(movieMetadata)
                .build();
    }

    private void makeSlides(XmlPullSlides.SlideShow showData) {
        Log.e("FullscreenSlideShow", "make");
        slideImages.clear();
        slidedescriptions.clear();
        // Feed slides keep their own links and descriptions, index for index.
        for (XmlPullSlides.SlideItem item : showData.items) {

            slideImages.add(item.link);
            slidedescriptions.add(item.description);
            Log.e("cast make slides", item.link);
        }


        Log.e("Slides", "Slides pulled");
        if ((mCastSession != null) && (mChannel != null)) {
            Log.e("fullSlides", "Slides pulled and calling send");
            send();
        }


    }

    private void grabImages() {

        // Starts again from slide 0 with a zero delay, so slide 0 goes out straight away.
        timer = 0;

        Log.e("cast", "In grab images ,slide image list size" + slideImages.size());

        currentPic = 0;
        setCurrImage(currentPic);


    }

    private void setCurrImage(final int index) {
        //Grab the next image from the list of images.
        if (slideImages.size() > 0 && slidedescriptions.size() > 0) {
            // Each run schedules one slide. When that slide is sent, the next call is made for
            // index + 1, or a restart is scheduled after the last slide. Example with timeOut
            // 30000 and three slides: slide 0 at 0 s, slide 1 at 30 s, slide 2 at 60 s, then at 90
            // s grabImages resets timer and resends slide 0 at once.
            localTimeout = timeOut;

            if (localTimeout != 0) {
                nextPic = new Runnable() {
                    @Override
                    public void run() {
                        String txt = "";
                        if (captionvalue) {
                            if (slidedescriptions.get(index) != null) {
                                Log.e("caption : ", "text" + slidedescriptions.get(index));
                                // The message is the URL, then "@", the description, "@" and the
                                // timeout, for example "…/x.jpg@Sunset@30000". The receiver gets
                                // the timing together with the caption.
                                txt = "@" + slidedescriptions.get(index) + "@" + ArtcastHome.timeOut;
                            }
                        }

                        sendMessage(slideImages.get(index) + txt);
                        imageUrl = slideImages.get(index);
                        Log.e("Slide no " + index, slideImages.get(index));


                        // Stored here so that skip, pause and resume work from the slide that was
                        // actually sent.
                        currentPic = index;

                        if (currentPic == slideImages.size() - 1) {
                            Log.e("cast", "slides are compleated");
                            Runnable start = new Runnable() {
                                @Override
                                public void run() {
                                    grabImages();
                                }
                            };
                            // timer is already 1 here, so the restart waits a full timeout after
                            // the last slide goes out.
                            handler.postDelayed(start, timer * timeOut);
                            if (timer == 0) {
                                timer = 1;
                            }
                        } else {
                            setCurrImage(currentPic + 1);
                        }
                    }
                };

                handler.postDelayed(nextPic, timer * timeOut);
                // Only the first post of a run is immediate. Every later post in the chain waits
                // timeOut.
                if (timer == 0) {
                    timer = 1;
                }
            } else {
                // With a zero timeout the single slide is sent at once and nothing more is
                // scheduled, so the show stays on it.
                String txt = "";
                if (captionvalue) {
                    if (slidedescriptions.get(index) != null) {
                        Log.e("caption : ", "text" + slidedescriptions.get(index));
                        txt = "@" + slidedescriptions.get(index) + "@" + timeOut;
                    }
                }

                sendMessage(slideImages.get(index) + txt);
                imageUrl = slideImages.get(index);
            }
        }
    }

    private void grabImages(int index) {

        // Everything pending on handler is cleared first, so only one chain runs after the jump.
        handler.removeCallbacks(nextPic);
        handler.removeCallbacksAndMessages(null);
        // Wraps out-of-range indexes to the other end. An index inside the range is used as it
        // stands, because callers have already stored it in currentPic.
        if (index < 0) {
            currentPic = slideImages.size() - 1;
        }

        if (index > slideImages.size() - 1) {
            currentPic = 0;
        }
        Log.e("slideShow", "new index" + currentPic);
        timer = 0;

        setCurrImage(currentPic);

    }

    private void loadvideo(int whichpic, String Titlep, String feedurl, String imageurl) {
        if (mCastSession == null) {
            return;
        }
        // The client is fetched afresh for each video, so its status callback is registered even
        // after loadRemoteMedia set remoteMediaClient. It opens the expanded controls on the first
        // status update and then unregisters itself, so it fires once.
        this.remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (this.remoteMediaClient == null) {
            return;
        }
        this.remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(getApplicationContext(), ExpandedControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.unregisterCallback(this);
            }

            @Override
            public void onMetadataUpdated() {
                Log.e("full info", "meta data updated");
            }

            @Override
            public void onQueueStatusUpdated() {
                Log.e("full info", "status updated");
            }

            @Override
            public void onPreloadStatusUpdated() {
                Log.e("full info", "Preload status updated");
            }

            @Override
            public void onSendingRemoteMediaRequest() {
                Log.e("full info", "suspending media request");
            }
        });
        mSelectedMedia = buildVideoInfo(Titlep, feedurl, imageurl);
        // Autoplay starts at once, and the position is whichpic milliseconds; CastGallery passes
        // 0, so playback starts at the beginning.
        remoteMediaClient.load(mSelectedMedia, true, whichpic);

    }

    private MediaInfo buildVideoInfo(String Titlep, String feedurl, String imageurl) {
        // The same image URL is added twice to the metadata. The stream is declared as buffered
        // HLS with an unknown duration of -1.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, " ");
        movieMetadata.addImage(new WebImage(Uri.parse(imageurl)));
        movieMetadata.addImage(new WebImage(Uri.parse(imageurl)));
        return new MediaInfo.Builder(feedurl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegurl")
                .setMetadata(movieMetadata).setStreamDuration(-1)
                .build();
    }

    private void cleanupSession() {
        // The channel has to be closed while mCastSession is still set, because
        // closeCustomMessageChannel checks it. Done the other way round, mChannel would stay set
        // and block the next channel from opening.
        closeCustomMessageChannel();
        mCastSession = null;


    }

    private void closeCustomMessageChannel() {
        if ((mCastSession != null) && (mChannel != null)) {
            try {
                mCastSession.removeMessageReceivedCallbacks(
                        mChannel.getNamespace());
                Log.e("full", "Message channel closed");
            } catch (IOException e) {
                Log.e("full", "Error closing message channel", e);
            } finally {
                // Cleared even when removal throws, so a later cast always opens a fresh channel.
                mChannel = null;
            }
        }
    }


    /**
     * Runs on AsyncTask's default executor. On a parse or load error it returns null, and the show
     * is then simply not started.
     */
    protected class PullSlidesTask extends AsyncTask<String, Void, XmlPullSlides.SlideShow> {
        protected XmlPullSlides.SlideShow doInBackground(String... url) {
            return doIt(url[0]);
        }

        protected void onPostExecute(XmlPullSlides.SlideShow showData) {
            Log.e("FullscreenSlideShow", "post");

            if (showData != null) {
                makeSlides(showData);
            }
        }

        private XmlPullSlides.SlideShow doIt(String feedurl) {
            XmlPullSlides xmlslides = new XmlPullSlides();
            Log.e("FullscreenSlideShow", "url" + feedurl);
            try {
                return xmlslides.parse(feedurl);
            } catch (XmlPullParserException e) {
                Log.e("FullscreenSlideShow", "Error parsing slide show data", e);
            } catch (IOException e) {
                Log.e("FullscreenSlideShow", "Error loading slide show", e);
            }
            return null;
        }
    }


    /**
     * Only logs what the receiver sends. Nothing here depends on incoming messages.
     */
    static class CastChannel implements Cast.MessageReceivedCallback {
        private final String mNamespace;

        CastChannel(String namespace) {
            mNamespace = namespace;
        }

        public String getNamespace() {
            return mNamespace;
        }

        @Override
        public void onMessageReceived(CastDevice castDevice, String
                namespace, String message) {
            Log.e("full", "onMessageReceived: " + message);
        }
    }


    /**********************************************************************************************
     *FOR TV LAYOUT
     * ******************************************************************************************/

    private void CastGallery(Xmlchannel.ChannelItem item) {

        // The settings are read again for each cast, so changes made in settings apply to the next
        // gallery.
        CastingGallery = item.id;
        Toast.makeText(this, "Casting  Arcast Gallery ...", Toast.LENGTH_SHORT).show();

        ArtCastSettings = getSharedPreferences("ArtCastSettings", MODE_PRIVATE);
        timeOut = ArtCastSettings.getInt("time", 30000);
        captionvalue = ArtCastSettings.getBoolean("caption", false);

        musicType = ArtCastSettings.getInt("music", -1);
        frame = ArtCastSettings.getString("frame", "none");


        // New lists replace the old ones, and all pending handler work is dropped, so a running
        // show stops before the new item starts.
        slideImages = new ArrayList<String>();
        slidedescriptions = new ArrayList<String>();
        handler.removeCallbacks(nextPic);
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(null);
        liveSlideshow = false;
        Log.e("cast", "onPlayButtonClicked" + item.enclosurecontent);
        // A video closes any open message channel first, so a gallery cast after it opens a fresh
        // one. The video also needs a session, because loadvideo returns without one.
        if (item.enclosurecontent.equals("video")) {
            if (mChannel != null) {
                closeCustomMessageChannel();
            }
            loadvideo(0, item.title, item.enclosure_url, item.icon_full);
        } else {
            DarkCaption = item.DarkCaption;
            if (mChannel != null) {
                // With a channel already open, the receiver is told to switch screens first.
                // Preparation is posted 1 ms later on the same handler, so it runs after this
                // message has gone out.
                sendMessage("home:set casting screen");
                Runnable msg = new Runnable() {
                    @Override
                    public void run() {
                        PrepareAndStartSlideShow(item.enclosure_url, item.type, item.title);
                    }
                };
                handler.postDelayed(msg, 1);

            } else {
                // Without a channel, opening one also starts preparation once registration
                // succeeds.
                startCustomMessageChannel(item.enclosure_url, item.type, item.title);
            }
        }
    }

    private void SetTVLayOut() {

        // With an empty catalogue, for example after a failed load, nothing is built and the
        // splash image stays.
        if (ArtCastContent != null && ArtCastContent.size() > 0) {
            HomeScreen.setVisibility(View.VISIBLE);
            Log.e("channel", "load content in fragemnt");
            Channels fcat;
            Boolean HasContent = false;

            int ViewToCount = 1;
            int key = 0;
            for (Map.Entry<String, Xmlchannel.MainChannel> entry : ArtCastContent.entrySet()) {
                String title = entry.getKey();

                if (title != null) {
                    Log.e("channel", "set up channel for " + title);
                    final Xmlchannel.MainChannel newchannels = entry.getValue();
                    HasContent = false;
                    // HasContent is true when the channel has at least one item. The loop stops at
                    // the first one.
                    for (Xmlchannel.ChannelItem i : newchannels.items) {

                        HasContent = true;
                        break;
                    }
                    Log.e("channel", "Function call to make channel : " + newchannels.title);

                    if (HasContent) {
                        // Only Featured, Carousel and Category channels that have items become
                        // rows here, in map order. ViewToCount numbers them from 1 for populate.
                        if (newchannels.title.equals("Featured") || newchannels.title.equals("Carousel") || newchannels.title.equals("Category")) {
                            fcat = new Channels(this, APP_MODE);
                            // The child count before adding is the index the new row will take. It
                            // is also used as the view id.
                            key = scrollContent.getChildCount();
                            fcat.populate(newchannels, ViewToCount);
                            fcat.setId(key);
                            scrollContent.addView(fcat.getOneRow());
                            ViewToCount++;
                        }
                    }
                }
            }

            // The three personal channels must be present in the map, since GetContentSize is
            // called on each. An empty one still gets a zero-size placeholder, so its slot keeps
            // its index for RefreshTVRow.
            Xmlchannel.MainChannel newchannels = ArtCastContent.get("Favorites");
            key = 0;
            if (newchannels.GetContentSize() > 0) {
                key = AddViewToTVScroll(newchannels, ViewToCount);
                ViewToCount++;

            } else {
                key = AddEmptyView();
            }
            FavoritesRow = key;

            newchannels = ArtCastContent.get("Recently Watched");

            if (newchannels.GetContentSize() > 0) {
                key = AddViewToTVScroll(newchannels, ViewToCount);
                ViewToCount++;

            } else {
                key = AddEmptyView();

            }

            RecentlyWatchedRow = key;

            newchannels = ArtCastContent.get("My Artcasts");

            if (newchannels.GetContentSize() > 0) {
                key = AddViewToTVScroll(newchannels, ViewToCount);

            } else {
                key = AddEmptyView();

            }

            // My Artcasts is the last numbered row, so the counter is not increased after it.
            ArtcastRow = key;

            final ImageButton search = new ImageButton(this);

            final Button SettingsButton = new Button(this);

            // 100x100 pixels with side margins. The focus listener below grows the button to 130
            // while it has focus.
            LinearLayout.LayoutParams sltParams = new LinearLayout.LayoutParams(100, 100);
            sltParams.setMargins(20, 0, 20, 0);
            search.setLayoutParams(sltParams);
            search.setBackgroundColor(getResources().getColor(R.color.orange_transparent));
            // The drawable set here replaces the colour background set on the line above.
            search.setBackgroundResource(R.drawable.search);
            scrollContent.addView(search);

            search.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                            Intent myIntent = new Intent(getApplicationContext(), Search.class);
                            startActivity(myIntent);
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            // The My Artcasts, Recently Watched and Favorites slots, by their saved
                            // indexes. Empty slots have no children and are skipped upward, down to
                            // the last channel row.
                            int key = ArtcastRow;
                            Log.e("home", "search up" + key);
                            View v1 = scrollContent.getChildAt(key);
                            if (v1 instanceof LinearLayout) {
                                if (getViewCount(v1) == 0) {
                                    key = RecentlyWatchedRow; // skip current key id and move up to previous channel
                                    Log.e("Channels", "up key 1 : " + key);
                                    v1 = scrollContent.getChildAt(key);
                                    if (v1 instanceof LinearLayout) {
                                        if (getViewCount(v1) == 0) {
                                            key = FavoritesRow; // skip current key id and move up to previous channel
                                            Log.e("Channels", "up key 2 : " + key);
                                            v1 = scrollContent.getChildAt(key);
                                            if (v1 instanceof LinearLayout) {
                                                if (getViewCount(v1) == 0) {
                                                    key = FavoritesRow - 1; // skip current key id and move up to previous channel
                                                    Log.e("Channels", "up key 3 : " + key);

                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            v1 = scrollContent.getChildAt(key);
                            if (v1 instanceof Channels) {
                                Channels c = (Channels) v1;
                                c.setFocusable(true);
                                c.setFocusableInTouchMode(true);
                                c.requestFocus();

                                LinearLayout l1 = (LinearLayout) c.getChildAt(1);
                                HorizontalScrollView vh1 = (HorizontalScrollView) l1.getChildAt(0);
                                LinearLayout llsub = (LinearLayout) vh1.getChildAt(0);
                                View vl = llsub.getChildAt(0);
                                vl.setFocusable(true);
                                vl.requestFocus();
                                return true;
                            }
                            return false;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                            SettingsButton.setFocusable(true);
                            SettingsButton.requestFocus();
                            return true;
                        }
                    }
                    // Every other key and every key-up is consumed, so focus leaves the search
                    // button only through the cases above; Back still goes through.
                    return keyCode != KeyEvent.KEYCODE_BACK;
                }


            });

            // Changing the width and height in the existing params resizes the button at the next
            // layout pass. requestLayout has already queued that pass.
            search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    search.requestLayout();
                    if (hasFocus) {
                        search.getLayoutParams().height = 130;
                        search.getLayoutParams().width = 130;
                    } else {
                        search.getLayoutParams().height = 100;
                        search.getLayoutParams().width = 100;
                    }
                }
            });


            // The Settings button fills the row width below the search button and is styled in
            // code, not in XML.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            buttonParams.setMargins(0, 20, 0, 0);
            SettingsButton.setLayoutParams(buttonParams);
            SettingsButton.setTextColor(Color.parseColor("#808080"));
            SettingsButton.setTextSize(30);
            SettingsButton.requestFocus();
            SettingsButton.setBackgroundResource(R.drawable.tv_setting_btn_bg);
            SettingsButton.setGravity(Gravity.CENTER);
            SettingsButton.setText("Settings");

            scrollContent.addView(SettingsButton);
            // Unlike the search button, keys not handled here return false, so the system's own
            // focus search still applies.
            SettingsButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                            Intent myIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                            startActivity(myIntent);
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            Log.e("home", "search key up");
                            search.setFocusable(true);
                            search.requestFocus();
                            return true;
                        }
                    }
                    return false;
                }


            });


            splashScreen.setVisibility(View.GONE);
            // Scrolls the column back to its top before focus is placed, so the first rows are on
            // screen.
            scrollContent.getTop();
            hscrollViewMain.smoothScrollTo(0, 0);
            setFocus();

        }

    }

    /**
     * Direct child count of a LinearLayout, or 0 for any other view. The zero-size placeholders
     * from AddEmptyView give 0, which is how the search button's up-key handling tells an empty
     * slot.
     */
    public int getViewCount(View child) {
        int descendantCount = 0;
        if (child instanceof LinearLayout) {
            descendantCount = ((LinearLayout) child).getChildCount();
        }

        return descendantCount;
    }


    private void setFocus() {
        //set focus on first item
        int KeyCount = scrollContent.getChildCount() - 1;
        for (int key = KeyCount; key >= 0; key--) {

            Log.e("artcast", "set focust for row" + key);
            if (scrollContent.getChildAt(key) instanceof ImageButton) {
                Log.e("artcast", "set focust for search" + key);
                nextFocus = scrollContent.getChildAt(key);
            } else if (scrollContent.getChildAt(key) instanceof Button) {
                Log.e("artcast", "set focust for settings" + key);

                nextFocus = scrollContent.getChildAt(key);
            } else if (scrollContent.getChildAt(key) instanceof Channels) {
                Channels cf = (Channels) scrollContent.getChildAt(key);
                if (cf != null) {
                    // The casts assume each Channels row holds, at child 1, a LinearLayout whose
                    // first child is a HorizontalScrollView wrapping the LinearLayout of tiles.
                    LinearLayout l1 = (LinearLayout) cf.getChildAt(1);
                    if (l1 != null) {
                        HorizontalScrollView d = (HorizontalScrollView) l1.getChildAt(0);
                        if (d != null) {
                            LinearLayout llsub = (LinearLayout) d.getChildAt(0);
                            if (llsub != null) {
                                nextFocus = llsub.getChildAt(0);
                            }
                        }
                    }

                }
            }
            if (nextFocus != null) {
                setScrollSize();
                nextFocus.setFocusable(true);
                nextFocus.setFocusableInTouchMode(true);
                nextFocus.requestFocus();
            } else {
                focushandler.postDelayed(rsetFocus, 1000);
            }
        }
        initFocus();
    }

    private void initFocus() {
        // Treats the first child as a Channels row, which holds when at least one catalogue row
        // was built before the personal rows.
        Channels cf = (Channels) scrollContent.getChildAt(0);

        Log.d("artcast", "rinit focus TOTAL ROWS" + scrollContent.getChildCount());
        if (cf != null) {

            LinearLayout l1 = (LinearLayout) cf.getChildAt(1);
            if (l1 != null) {
                HorizontalScrollView d = (HorizontalScrollView) l1.getChildAt(0);
                if (d != null) {
                    LinearLayout llsub = (LinearLayout) d.getChildAt(0);
                    if (llsub != null) {
                        // Prefers the second tile when there is one, otherwise the first.
                        if (llsub.getChildCount() > 1) {
                            nextFocus = llsub.getChildAt(1);
                        } else {
                            nextFocus = llsub.getChildAt(0);
                        }
                        if (nextFocus != null) {
                            int measuredWidth = Math.round(Screenwidth);
                            // Centres the tile on the screen. Example: with a width of 1920 and a
                            // tile at left 400 and 300 wide, dx is 400 − 960 + 150 = −410, and a
                            // negative target leaves the row at its start.
                            int dx = nextFocus.getLeft() - measuredWidth / 2 + nextFocus.getWidth() / 2;
                            d.smoothScrollTo(dx, 0);
                        }
                    }
                }
            }

            if (nextFocus != null) {
                setScrollSize();
                nextFocus.setFocusable(true);
                nextFocus.setFocusableInTouchMode(true);
                nextFocus.requestFocus();
            } else {
                // Tiles may not be laid out yet, so the attempt is retried through rInitFocus one
                // second later.
                handler.postDelayed(rInitFocus, 1000);
            }
        }
    }

    private void setScrollSize() {
        Channels cf = (Channels) scrollContent.getChildAt(0);
        // The height worked out here is only logged. The container is simply set to fill its
        // parent.
        Log.i("Main", "baz height: " + cf.getHeight() * 3);
        LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollContainer.setLayoutParams(svParams);
    }

    private int AddEmptyView() {
        int key;
        final LinearLayout channelList = new LinearLayout(this);
        // A 0x0 vertical layout holds the slot invisibly. The returned index is saved as the row's
        // position.
        LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(0, 0);
        channelList.setLayoutParams(svParams);

        channelList.setOrientation(LinearLayout.VERTICAL);
        key = scrollContent.getChildCount();
        channelList.setId(key);
        Log.e("home", "scroll child id : empty view " + key);
        scrollContent.addView(channelList);
        return key;

    }


    private int AddViewToTVScroll(Xmlchannel.MainChannel newchannels, int ViewToCount) {

        int key;
        Channels fcat = new Channels(this, APP_MODE);
        // Same pattern as the catalogue rows: the index before adding becomes both the view id and
        // the return value.
        key = scrollContent.getChildCount();
        fcat.populate(newchannels, ViewToCount);
        fcat.setId(key);
        scrollContent.addView(fcat.getOneRow());
        Log.e("home", "scroll child id : row view " + key);
        return key;
    }


    public void OnTVItemSelected(final Xmlchannel.ChannelItem item, String channel) {

        // Items that are not in Carousel or Category channels open the info screen, with every
        // item field passed as an extra. Category items open OneCategory with the channel
        // serialised to JSON. If the title is not a key, Gson writes "null".
        if (!(channel.equals("Carousel") || channel.equals("Category"))) {
            Intent i = new Intent(this, FullscreenInfoActivity.class);
            i.putExtra("type", item.enclosurecontent);
            i.putExtra("feed", item.enclosure_url);
            i.putExtra("title", item.title);
            i.putExtra("description", item.summary);
            i.putExtra("thumb", item.icon_full);
            i.putExtra("id", item.id);
            i.putExtra("highlight_url", item.highlight_url);
            i.putExtra("highlight_content", item.highlight_content);
            i.putExtra("Bdescription", item.Bdescription);
            i.putExtra("icons1", item.icons1);
            i.putExtra("icons2", item.icons2);
            i.putExtra("icons3", item.icons3);
            i.putExtra("DarkCaption", item.DarkCaption);

            this.startActivity(i);
        } else {
            if (channel.equals("Category")) {
                Intent i = new Intent(this, OneCategory.class);
                final Xmlchannel.MainChannel values = ArtCastContent.get(item.title);
                Gson gson = new Gson();

                String json = gson.toJson(values);

                i.putExtra("Title", item.title);
                i.putExtra("CATEGORY_CONTENT", json);
                this.startActivity(i);


            }
        }

        // Checked apart from the branches above; Carousel items start playback directly.
        if (channel.equals("Carousel")) {
            PlayCarousel(item);
        }


    }


    private Boolean RefreshTVRow(Xmlchannel.MainChannel newchannels, int ViewToRefresh, Map map, String Key) {

        String key;
        Boolean UpdateRow = false;
        if (newchannels != null) {
            // The map keys are item ids, or playlist titles for My Artcasts, and the values are
            // only logged. Each key not yet in the row is added: a playlist entry for My Artcasts,
            // otherwise the first item with that id found in any channel.
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                key = (String) entry.getKey();
                Log.e("map values", entry.getKey() + ": " + entry.getValue().toString());
                Boolean IdInRow = false;
                if (newchannels.GetContentSize() > 0) {
                    if (newchannels.CheckIdExists(key)) {
                        IdInRow = true;
                    }
                }
                if (!IdInRow && Key.equals("My Artcasts")) {
                    UpdateRow = true;
                    newchannels.addPlayListItem(key, CustomPlaylist.get(key));
                }
                if (!IdInRow && !Key.equals("My Artcasts")) {
                    for (Map.Entry<String, Xmlchannel.MainChannel> entry1 : ArtCastContent.entrySet()) {
                        String title = entry1.getKey();
                        if (title != null) {
                            Log.e("channel", "set up channel for " + title);
                            final Xmlchannel.MainChannel channels = entry1.getValue();
                            Xmlchannel.ChannelItem item = channels.getItem(key);
                            if (item != null) {
                                UpdateRow = true;
                                newchannels.addChannel(item);
                                break;
                            }


                        }
                    }
                }

            }
            // Row items whose id is no longer a key are removed. Their ids are gathered first and
            // removed after the loop, so the item list is not changed while it is being iterated.
            // Example: keys {a, b} and a row holding b and c: a is added and c is removed.
            if (newchannels.GetContentSize() > 0) {
                String MatchKey;
                ArrayList<String> items = new ArrayList<>();
                for (Xmlchannel.ChannelItem mitem : newchannels.items) {
                    MatchKey = mitem.id;
                    if (!map.containsKey(MatchKey)) {
                        UpdateRow = true;
                        items.add(MatchKey);
                    }
                }
                if (items.size() > 0) {
                    for (int cd = 0; cd < items.size(); cd++) {
                        MatchKey = items.get(cd);
                        newchannels.removeChannel(MatchKey);
                    }

                }

            }

        }
        // Nothing is written and no view is rebuilt unless something changed. The result reports
        // whether a change happened. With a null channel it is false.
        if (UpdateRow) {
            ArtCastContent.put(Key, newchannels);
            if (APP_MODE == 2) {
                // The old view is removed and the new one inserted at the same index, so the other
                // rows keep their stored indexes. An emptied row turns back into a zero-size
                // placeholder.
                scrollContent.removeViewAt(ViewToRefresh);
                if (newchannels.GetContentSize() == 0) {
                    final LinearLayout linl = new LinearLayout(this);
                    LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(0, 0);
                    linl.setLayoutParams(svParams);

                    linl.setOrientation(LinearLayout.VERTICAL);

                    linl.setId(ViewToRefresh);

                    scrollContent.addView(linl, ViewToRefresh);
                } else {
                    Channels fcat = new Channels(this, APP_MODE);
                    // Rebuilt rows are numbered 0, not by their position.
                    fcat.populate(newchannels, 0);
                    fcat.setId(ViewToRefresh);
                    Log.e("home", "replace row" + ViewToRefresh);
                    scrollContent.addView(fcat.getOneRow(), ViewToRefresh);
                }
                Log.e("home", "scroll child id : row view refresh " + ViewToRefresh);
            }
        }

        return UpdateRow;
    }

    private Boolean RefreshFavoritesNRecentlyWatched() { // sync the favorites, recently watched and custom playlist rows with the stored lists; the result reports the playlist row only

        Xmlchannel.MainChannel newchannels = ArtCastContent.get("Favorites");
        // Favorites and Recently Watched are kept in separate preference files, with item ids as
        // keys.
        SharedPreferences preferences = getSharedPreferences("favlist", MODE_PRIVATE);
        Map map = preferences.getAll();
        Log.e("home", "FavoritesRow : " + FavoritesRow);
        RefreshTVRow(newchannels, FavoritesRow, map, "Favorites");

        newchannels = ArtCastContent.get("Recently Watched");
        preferences = getSharedPreferences("recentlist", MODE_PRIVATE);
        map = preferences.getAll();
        RefreshTVRow(newchannels, RecentlyWatchedRow, map, "Recently Watched");

        newchannels = ArtCastContent.get("My Artcasts");
        // The playlist map is reloaded before the refresh, so addPlayListItem gets the current
        // image lists for new titles.
        CustomPlaylist = dataHandler.GetPlayList();
        map = dataHandler.GetPlayListKeys();
        return RefreshTVRow(newchannels, ArtcastRow, map, "My Artcasts");

    }


    protected class PullContentTask extends AsyncTask<String, Void, LinkedHashMap<String, Xmlchannel.MainChannel>> {


        protected void onPreExecute() {
            Log.e("home", "start task channel preex");
        }

        protected LinkedHashMap<String, Xmlchannel.MainChannel> doInBackground(String... url) {

            return doIt(url[0]);
        }

        protected void onPostExecute(LinkedHashMap<String, Xmlchannel.MainChannel> ContentData) {
            Log.e("channel", "post exe");

            // Replaces the whole catalogue. When parsing fails, doIt returns an empty map, the
            // phone screen shows an empty home, and the TV layout is not built.
            ArtCastContent = ContentData;

            if (APP_MODE == 1) {
                ShowPhoneHome();
                final HomeFragment fragment = HomeFragment.newInstance();
                // Loading Home with back-stack trimming makes it the only screen in the stack.
                loadFragment(fragment, true);
            } else {

                SetTVLayOut();
            }


        }

        private LinkedHashMap<String, Xmlchannel.MainChannel> doIt(String gid) {

            Log.e("channel", "doit");

            // The stored playlist is passed to the loader along with the request.
            CustomPlaylist = dataHandler.GetPlayList();
            Xmlchannel xmlchannel = new Xmlchannel();
            LinkedHashMap<String, Xmlchannel.MainChannel> newcontent = new LinkedHashMap<String, Xmlchannel.MainChannel>();
            // Toast needs a Looper on the calling thread, so one is prepared on the task thread
            // before the error toasts can be shown.
            if (null == Looper.myLooper()) {
                Looper.prepare();
            }
            try {

                newcontent = xmlchannel.getAllContent(getApplicationContext(), CustomPlaylist);

            } catch (XmlPullParserException e) {
                Log.e("Main", "channel Error parsing content data", e);
                Toast.makeText(getApplicationContext(), "Error Fetching Content ...", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Log.e("Main", "channel Error loading content data", e);
                Toast.makeText(getApplicationContext(), "Error Fetching Content ...", Toast.LENGTH_LONG).show();
            }
            // Calling quit before loop makes loop return at once, so the task thread does not stay
            // blocked here.
            Looper.myLooper().quit();
            Looper.loop();
            return newcontent;
        }


    }


    @Override
    public void onBackPressed() {
        if (APP_MODE == 1) {
            navView.setVisibility(View.VISIBLE);
            // The personal rows are re-synced on every back press, so changes made on the screen
            // being left show up. The result is only logged.
            if (RefreshFavoritesNRecentlyWatched()) {
                Log.e("channel", "refreh home content");
            }

            FragmentManager fm = getSupportFragmentManager();
            int backStackLen = fm.getBackStackEntryCount();
            Log.e("channel", "Stack Count : " + backStackLen);
            // With one screen or none left, back leaves the app. The slide chain stops, remote
            // playback stops if a session is open, the channel and session are dropped, and every
            // activity in the task is finished.
            if (backStackLen <= 1) {
                Log.e("channel", "Stack Count Back: " + backStackLen);
                handler.removeCallbacks(nextPic);
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(null);
                if (remoteMediaClient != null && mCastSession != null) {
                    remoteMediaClient.stop();
                }
                cleanupSession();
                super.onBackPressed();
                finishAffinity();


            } else {

                // Otherwise one screen is popped and the Home tab is marked as selected in the
                // bar.
                fm.popBackStack();
                navView.getMenu().getItem(0).setChecked(true);

            }
        } else {
            // On TV, back always leaves the app.
            super.onBackPressed();
            finishAffinity();
        }

    }

    private void PlayCarousel(Xmlchannel.ChannelItem item) {
        // Carousel items play on the device itself, not through Cast. Videos pass "feedLink" and
        // image shows pass "showLink", and these must match the extras those activities read.
        if (item.enclosurecontent.equals("video")) {
            Intent intent = new Intent(ArtcastHome.this, FullscreenVideoActivity.class);
            intent.putExtra("feedLink", item.enclosure_url);
            intent.putExtra("title", item.title);
            startActivity(intent);
        } else {
            Intent intent = new Intent(ArtcastHome.this, FullscreenSlideShowActivity.class);
            intent.putExtra("showLink", item.enclosure_url);
            intent.putExtra("title", item.title);
            intent.putExtra("DarkCaption", item.DarkCaption);
            startActivity(intent);
        }
    }

}
