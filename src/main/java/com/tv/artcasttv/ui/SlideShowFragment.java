/*
 * Shows a full-screen slide show of the images listed in an XML feed whose URL arrives as a
 * fragment argument. onCreateView hands the URL to setSlideShowView, which reads the timing and
 * caption settings, keeps the screen on and starts PullSlidesTask. makeSlides puts the result into
 * parallel link and description lists and may fetch a music feed with PullMusicContent before
 * grabImages starts at slide 0. setCurrImage chains Runnables on one Handler, so each slide's
 * DlOneImageTask starts one interval after the previous slide and the show wraps to the first
 * slide after the last. Left and right D-pad keys jump through grabImages(int), which clears that
 * Handler and restarts the chain. Each downloaded image is shown, optionally captioned on timers,
 * and saved as a PNG in the app's files directory, so a later pass in the same view reads it from
 * disk.
 */
package com.tv.artcasttv.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tv.artcasttv.R;
import com.tv.artcasttv.data.XmlPullMusicFeed;
import com.tv.artcasttv.data.XmlPullSlides;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public class SlideShowFragment extends Fragment {

    //Settings
    SharedPreferences ArtCastSettings;

    /**
     * Application context set in setSlideShowView; the preferences and every file-cache method
     * read it, so none of them may run before that call.
     */
    Context classContext;

    View root;

    ProgressDialog pdia;

    public static String GALLERY_FEED = "GALLERY_FEED";
    public static String GALLERY_TITLE = "GALLERY_TITLE";

    /**
     * Slide timer: it carries each posted nextPic and the wrap-around Runnable, and manual jumps
     * and onDestroyView clear it.
     */
    Handler handler = new Handler();
    Runnable nextPic;
    TextView caption;
    LinearLayout captionbg;
    LinearLayout container;
    Handler handler2 = new Handler();
    /**
     * Queues the caption show; captionResetHandler queues the hide that follows it.
     */
    Handler captionHandler = new Handler();
    Handler captionResetHandler = new Handler();
    Runnable setCaptions = new Runnable() {
        @Override
        public void run() {
            setCaptionFor20Seconds();
        }
    };
    Runnable reSetCaptions = new Runnable() {
        @Override
        public void run() {
            resetCaptions();
        }
    };

    /**
     * Index of the last track picked; it is -1 before any pick, so the first draw is always
     * accepted.
     */
    int prevAudio = -1;

    String title = null;

    /**
     * Description of the slide whose download started most recently; a single space, which is also
     * the starting value, means no caption.
     */
    String captiontext = " ";

    ImageButton fsSlideShow;


    /**
     * Index of the slide the timer or a key last started; the D-pad handler steps from it.
     */
    int currentPic = 0;
    int currDPic = 0;

    /**
     * slideImages and slidedescriptions are filled together in makeSlides, so the same index gives
     * a slide's link and its text; slideBitmaps holds the file names cached on disk while this
     * view exists.
     */
    List<String> slideImages;
    List<String> slideBitmaps;
    List<String> slidedescriptions;

    int currTimer = 0;
    /**
     * Milliseconds between slides, replaced by the "time" setting (default 60000); 0 turns
     * automatic advance off. localTimeout is the delay for the next post: 0 for the first slide
     * after a start or a jump, then timeOut.
     */
    int timeOut = 30000;
    int localTimeout = 30000;
    /**
     * Free space, in KB, that must remain before a downloaded slide is written to disk.
     */
    int maxSlideSize = 1000;

    int length = 0;

    /**
     * Caption switch from settings; when it is false, captions stay hidden.
     */
    Boolean captionvalue = false;

    /**
     * Key into music that selects the track list; -1 skips the music feed and starts the slides at
     * once.
     */
    Integer musicType = 0;
    /**
     * Result of PullMusicContent: track lists by type, each mapping a position to a MediaPlayer
     * data source string; null when the feed failed.
     */
    LinkedHashMap<Integer, LinkedHashMap<Integer, String>> music = null;

    Boolean makeCallFromMakeSlides = false;
    Boolean BackPressed = false;

    /**
     * True from the moment the timer starts a download until that download finishes; while it is
     * set, grabImages(int) does nothing, which blocks both key jumps and the wrap to slide 0.
     */
    Boolean ImageTaskFlag = false;

    int limit = 0;

    /**
     * Music player, created in setAudioUrl and set to null by releaseMP.
     */
    MediaPlayer mPlayer;

    private SlideShowViewModel mViewModel;

    public SlideShowFragment() {

    }

    /**
     * The arguments carry the feed URL and the title; the framework keeps them when it recreates
     * the fragment, and onCreateView reads them back with getString.
     */
    public static SlideShowFragment newInstance(String feed, String galleryTitle) {
        SlideShowFragment fragment = new SlideShowFragment();

        // Bundle the feed and title as args
        Bundle args = new Bundle();
        args.putSerializable(GALLERY_FEED, feed);
        args.putSerializable(GALLERY_TITLE, galleryTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        BottomNavigationView nav = getActivity().findViewById(R.id.nav_view);
        // INVISIBLE hides the activity's bottom navigation but keeps its layout space.
        nav.setVisibility(View.INVISIBLE);

        root = inflater.inflate(R.layout.slide_show_fragment, container, false);

        // Set UI for the selected Gallery item
        if (getArguments() != null && getArguments().containsKey(GALLERY_FEED)) {
            // Without a feed argument the inflated layout stays empty, and no task or timer is
            // started.
            setSlideShowView(getArguments().getString(GALLERY_FEED), getArguments().getString(GALLERY_TITLE));
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the same instance survives a configuration change; the class
        // holds no state.
        mViewModel = ViewModelProviders.of(this).get(SlideShowViewModel.class);
    }

    /**
     * Leaving the fragment stops the slide timer and lets the screen sleep again; a new view
     * starts the show again from onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Runs once per created view: it reads the settings, creates empty lists, hides the captions,
     * then starts the feed download and the key handling. Slides appear only after PullSlidesTask
     * delivers.
     */
    private void setSlideShowView(String slideUrl, String GalleryTitle) {

        classContext = getActivity().getApplicationContext();

        //Settings
        ArtCastSettings = classContext.getSharedPreferences("ArtCastSettings", Context.MODE_PRIVATE);

        //screen awake
         getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



        //Initialize some varibles that will be considered the global scope.
        timeOut = ArtCastSettings.getInt("time", 60000 );
        // Both settings are read only here, so a change takes effect the next time the view is
        // created.
        captionvalue = Boolean.valueOf(ArtCastSettings.getBoolean("caption", false));

        // The lists are new for each view, so the slideBitmaps cache index starts empty even when
        // files from an earlier show are still on disk; those files are downloaded again and
        // overwritten.
        slideImages = new ArrayList<>();
        slideBitmaps = new ArrayList<>();
        slidedescriptions = new ArrayList<>();

        fsSlideShow = (root.findViewById(R.id.fsSlideShow));

        captionbg = (root.findViewById(R.id.captionbg));
        caption = (root.findViewById(R.id.caption));

        // Captions start hidden; only the timers armed by DlOneImageTask show them.
        captionbg.setVisibility(View.GONE);
        caption.setVisibility(View.GONE);

        PullSlidesTask pullSlidesTask = new PullSlidesTask();
        // Parsing runs off the main thread, and makeSlides receives the result back on the main
        // thread.
        pullSlidesTask.execute(slideUrl);

        // Keys already work before the feed arrives, but with empty lists setCurrImage shows
        // nothing.
        setupSkip();

    }

    /**
     * Sets mPlayer to null after release, so repeated calls do nothing; an exception from release
     * is swallowed and leaves mPlayer unchanged.
     */
    private void releaseMP() {
        if (mPlayer != null) {
            try {
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
            }
        }
    }

    private void setupSkip()
    {
        fsSlideShow.setBackgroundColor(Color.TRANSPARENT);

        // Add Listener to button
        fsSlideShow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN acts; key-ups and other keys fall through to return false.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // An index past the end wraps in grabImages(int): with 5 slides, right on
                        // slide 4 asks for 5 and gets 0.
                        int nxtImage = currentPic + 1;
                        grabImages(nxtImage);
                        Log.e("KeYEVENT", "right");
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Left on slide 0 asks for -1, which grabImages(int) maps to the last
                        // slide.
                        int preImage = currentPic - 1;
                        grabImages(preImage);
                        Log.e("KeYEVENT", "left");
                        return true;
                    } else if ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ) {
                        // Enter and centre are consumed without any action, so they never reach
                        // other handlers.
                        Log.e("KeYEVENT", "BAck");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Takes the feed URL as its only parameter; any parse or I/O failure is logged and delivered
     * as null.
     */
    protected class PullSlidesTask extends AsyncTask<String,Void,XmlPullSlides.SlideShow> {

        @Override
        protected XmlPullSlides.SlideShow doInBackground(String... strings) {
            return doIt(strings[0]);
        }

        @Override
        protected void onPostExecute(XmlPullSlides.SlideShow slideObject) {
            makeSlides(slideObject);
        }

        private XmlPullSlides.SlideShow doIt(String slideUrl) {
            XmlPullSlides xmlPullSlides = new XmlPullSlides();

            try {
                return xmlPullSlides.parse(slideUrl);
            } catch (XmlPullParserException e) {
                Log.e("FullscreenSlideShow", "Error parsing slide show data", e);
            } catch (IOException e) {
                Log.e("FullscreenSlideShow", "Error loading slide show", e);
            }
            return null;
        }

    }

    /**
     * Appends each feed item's link and description at the same position, then either loads the
     * music feed or starts the show. With zero items the lists stay empty, and setCurrImage does
     * nothing.
     */
    private void makeSlides(XmlPullSlides.SlideShow slideShowData) {
        // A feed that could not be loaded or parsed gives no slides to show.
        if (slideShowData == null) {
            return;
        }
        for (XmlPullSlides.SlideItem item: slideShowData.items) {
            slideImages.add(item.link);
            slidedescriptions.add(item.description);
        }

        //music
        Log.e("channel", "make makeSlides :" + musicType);

        // musicType is unboxed for the comparison; any value other than -1 holds back the first
        // slide until the music feed returns.
        if (musicType != -1) {
            Log.e("channel", "makeSlides :" + musicType);

            PullMusicContent pullMusicTask = new PullMusicContent();
            // The argument is ignored, because doIt takes no URL.
            pullMusicTask.execute("");
        } else {
            grabImages();
        }

    }

    /**
     * Fetches the music feed off the main thread and starts the slides whether or not that
     * succeeds.
     */
    protected class PullMusicContent extends AsyncTask<String,Void,LinkedHashMap<Integer, LinkedHashMap<Integer, String>>> {

        @Override
        protected LinkedHashMap<Integer, LinkedHashMap<Integer, String>> doInBackground(String... strings) {
            return doIt();
        }

        @Override
        protected void onPreExecute() {
            Log.e("channel", "start task channel pre-ex");
        }

        @Override
        protected void onPostExecute(LinkedHashMap<Integer, LinkedHashMap<Integer, String>> music_s) {

            Log.e("channel", "MusicFiles" + (music_s != null ? String.valueOf(music_s.size()) : "null"));

            // Stored even when it is null.
            music = music_s;

            grabImages();

        }

        private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> doIt() {
            XmlPullMusicFeed xmlPullMusicFeed = new XmlPullMusicFeed();

            try {
                return xmlPullMusicFeed.GetMusicContent();
            } catch (XmlPullParserException e) {
                Log.e("channel", "Error parsing  data", e);
            } catch (IOException e) {
                Log.e("channel", "Error", e);
            }
            return null;
        }

    }

    /**
     * Starts the show at slide 0 with no delay. Unlike grabImages(int), it neither checks
     * ImageTaskFlag nor clears pending Runnables; only the two feed callbacks call it.
     */
    private void grabImages() {
        makeCallFromMakeSlides = true;

        currTimer = 0;
        // A zero delay makes setCurrImage post the first slide at once.
        localTimeout = 0;

        Log.e("fullinfo", "In grab images1.");
        Log.e("fullinfo", "In grab images2,slide image list size" + slideImages.size());

        //Global scope so that it can be manipulated by other methods
        currentPic = 0;
        setCurrImage(currentPic);

    }

    /**
     * Jumps to a slide, wrapping an out-of-range index, and restarts the timer from it. Removing
     * all callbacks drops the pending next slide and any pending wrap, so only the new chain
     * remains.
     */
    private void grabImages(int slideNumber) {

        if (!ImageTaskFlag) {
            handler.removeCallbacksAndMessages(null);

            currTimer = 0;

            // With an empty list size - 1 is -1: an index of -1 stays -1 and any larger index
            // becomes 0, and setCurrImage then shows nothing.
            if (slideNumber < 0) {
                slideNumber = slideImages.size() - 1;
            }

            if (slideNumber > slideImages.size() - 1 ) {
                slideNumber = 0;
            }

            localTimeout = 0;

            //Global scope so that it can be manipulated by other methods
            currentPic = slideNumber;
            setCurrImage(currentPic);
        }

    }

    /**
     * Does nothing until both lists have entries, nor once the view is gone (a feed that arrives
     * after the user left starts no timer). With a non-zero timeOut, the slide is posted after
     * localTimeout. With timeOut 0, only the chosen slide loads and nothing is scheduled after it.
     */
    private void setCurrImage(int index) {

        if (getView() != null && slideImages.size() > 0 && slidedescriptions.size() > 0) {

            makeCallFromMakeSlides = false;

            if (timeOut != 0) {

                // When run, nextPic starts this index's download and then schedules what follows:
                // the next index through setCurrImage or, on the last slide, the wrap plus a
                // repeat.
                nextPic = new Runnable() {
                    @Override
                    public void run() {

                        Log.e("fullslide", "setcurrentimgUrl" + slideImages.get(index) + " INDEX " + index);

                        // Task to load next image
                        ImageTaskFlag = true;
                        // ImageTaskFlag, set just before this, holds off key jumps until
                        // onPostExecute clears it.
                        DlOneImageTask dlOneImageTask = new DlOneImageTask();
                        dlOneImageTask.execute(slideImages.get(index), Integer.valueOf(index));

                        captiontext = slidedescriptions.get(index);

                        Log.e("Slide no " + String.valueOf(index), slideImages.get(index));
                        // Move "through the rungs"
                        currentPic = index;

                        // Two Runnables are posted with the same delay, and callHere runs first.
                        // If the last download has finished, grabImages(0) clears the queue,
                        // dropping the repeat, and restarts at slide 0 with no delay. If that
                        // download is still running, grabImages(0) does nothing, and nextPic shows
                        // the last slide again and tries the wrap one interval later.
                        if (currentPic == slideImages.size() - 1) {
                            Log.e("fullinfo", "slides are compleated");
                            Runnable callHere = new Runnable() {
                                @Override
                                public void run() {
                                    grabImages(0);
                                }

                            };
                            handler.postDelayed(callHere, localTimeout);
                            handler.postDelayed(nextPic, localTimeout);
                            localTimeout = timeOut;
                        } else {
                            int nextIndex = currentPic + 1;
                            // localTimeout already equals timeOut here, so the next slide is
                            // posted one interval after this one started.
                            setCurrImage(nextIndex);
                        }
                    }
                };

                // Trace with timeOut 60000 and 3 slides: slide 0 at 0 s, slide 1 at 60 s, slide 2
                // at 120 s, and the wrap back to slide 0 at 180 s.
                handler.postDelayed(nextPic, localTimeout);
                localTimeout = timeOut;

            }

            else
            {

                // This branch never sets ImageTaskFlag, so key jumps are not blocked while the
                // image loads.
                DlOneImageTask dlOneImageTask = new DlOneImageTask();
                dlOneImageTask.execute(slideImages.get(index), Integer.valueOf(index));
                captiontext = slidedescriptions.get(index);
            }

        }
    }


    /**
     * Run by setCaptions three seconds after an image appears; the hide it queues is cancelled if
     * another image finishes first.
     */
    private void setCaptionFor20Seconds() {

        Log.d("CAPTION", "ON");
        captionbg.setVisibility(View.VISIBLE);
        caption.setVisibility(View.VISIBLE);

        // Hide the caption again in twenty seconds
        int subTimeout = 20000;
        captionResetHandler.postDelayed(reSetCaptions, subTimeout);

    }

    private void resetCaptions()
    {
        Log.d("CAPTION", "OFF");
        captionbg.setVisibility(View.GONE);
        caption.setVisibility(View.GONE);

    }

    /**
     * Takes the link and the slide index as Objects and returns the decoded image or null; on the
     * main thread it shows the image and arms the caption timers.
     */
    protected class DlOneImageTask extends AsyncTask<Object, Void, Bitmap> {
        String linked = null;
        String imgName = null;

        protected int index;

        @Override
        protected Bitmap doInBackground(Object... inputObjs) {
            linked = (String) inputObjs[0];
            index = (int) inputObjs[1];

            // The cache key is the last path segment: ".../images/cat.jpg" gives "cat.jpg", and a
            // link with no '/' is used whole, since lastIndexOf gives -1 and plus 1 makes 0. Links
            // that end in the same name share one cached file.
            imgName = linked.substring(linked.lastIndexOf('/') + 1);
            return loadIt(linked);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d("fullinfo", "Loaded bitmap index:" + index);

            // Cleared even when loading failed, so a broken link does not block key jumps.
            ImageTaskFlag = false;
            // Cancels the previous image's pending caption show and hide before new ones are
            // armed.
            captionHandler.removeCallbacksAndMessages(null);
            captionResetHandler.removeCallbacksAndMessages(null);

            if (bitmap != null) {
                fsSlideShow.setImageBitmap(bitmap);

                if (captiontext != null && captionvalue) {
                    // A description of exactly one space counts as no caption.
                    if(!captiontext.equals(" "))
                    {
                        int subTimeout = 3000;
                        // The text is set now while still hidden; it appears 3 s after the image
                        // and, through setCaptionFor20Seconds, hides 20 s after that.
                        captionHandler.postDelayed(setCaptions, subTimeout);

                        Log.d("caption", "captiontext:" + captiontext);
                        caption.setText(captiontext);
                    } else {
                        captionbg.setVisibility(View.GONE);
                        caption.setVisibility(View.GONE);
                    }
                } else {
                    captionbg.setVisibility(View.GONE);
                    caption.setVisibility(View.GONE);
                }
            } else {
                // Show a placeholder while the image is unavailable
                fsSlideShow.setImageResource(R.drawable.grid_retrieving);
            }
        }

        /**
         * Runs on the background thread; it reads from disk when this name was stored during the
         * current view and downloads otherwise.
         */
        private Bitmap loadIt(String uri) {
            Bitmap toReturn = null;

            Log.e("FullscreenSlideShow", "baz     image name: " + imgName);
            Log.e("FullscreenSlideShow", "baz     uri: " + uri);


            if (!(slideBitmaps.contains(imgName))) {
                toReturn = retrieveImage(uri);
            } else {
                int index = slideBitmaps.indexOf(imgName);
                toReturn = retrieveBitmap(index);
                Log.i("FullscreenSlideShow", "baz     toReturn was stored " + imgName);
            }

            return toReturn;
        }

        /**
         * The stream is closed even when decoding throws; a malformed URL or a network error is
         * logged and gives null.
         */
        private Bitmap retrieveImage(String uri) {
            Bitmap toReturn = null;

            if (uri != null) {
                try {
                    URL url = new URL(uri);
                    URLConnection connection = url.openConnection();
                    InputStream in = connection.getInputStream();

                    try {
                        toReturn = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    Log.i("FullscreenSlideShow", "baz     toReturn was downloaded " + imgName);
                    // Data that is no image decodes to null; it is not stored and shows the
                    // placeholder.
                    if (toReturn != null) {
                        storeBitmap(imgName, toReturn);
                    }

                } catch (IOException e) {
                    Log.w("FullscreenSlideShow", "Error retrieving image", e);
                }
            }
            return toReturn;
        }

    }

    /**
     * Multiplies as long: 1,000,000 free blocks of 4096 bytes make 4,096,000,000 bytes, which is
     * past the int limit, and dividing gives 4,000,000 KB.
     */
    private long getAvailableSpaceInKB() {
        StatFs stat = new StatFs(classContext.getFilesDir().getPath());
        return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()) / 1024;
    }

    /**
     * Runs on the download's background thread; the image is first compressed into memory and then
     * written in one call.
     */
    private void storeBitmap(String name, Bitmap loaded) {
        Log.i("FullscreenSlideShow", "baz s: " + name);

        FileOutputStream foos;
        try {
            // Writes only when more than maxSlideSize (1000 KB) is free, and only a file written
            // whole marks the name as cached. PNG is lossless, so the quality argument of 100 has
            // no effect.
            if (getAvailableSpaceInKB() > maxSlideSize) {
                // MODE_PRIVATE replaces any existing file of that name.
                foos = classContext.openFileOutput(name, Context.MODE_PRIVATE);
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    loaded.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] outData = baos.toByteArray();
                    foos.write(outData);
                } finally {
                    foos.close();
                }
                slideBitmaps.add(name);
            }
        } catch (FileNotFoundException e) {
            Log.w("FullscreenSlideShow", "Error storing bitmap", e);
        } catch (IOException e) {
            Log.w("FullscreenSlideShow", "Error storing bitmap", e);
        }
    }

    /**
     * Decodes the file that slideBitmaps names at index from the files directory; a missing file
     * or a read error is logged and gives null, which shows the placeholder.
     */
    private Bitmap retrieveBitmap(int index) {
        String name = slideBitmaps.get(index);
        Bitmap toReturn = null;

        try {
            File file = classContext.getFileStreamPath(name);
            try (FileInputStream fis = new FileInputStream(file)) {
                toReturn = BitmapFactory.decodeStream(fis);
            }

        } catch (IOException e) {
            Log.w("FullscreenSlideShow", "Error retrieving bitmap", e);
        }

        return toReturn;
    }

    /**
     * After logging the names, it deletes every file and folder directly in the app's files
     * directory, not only the slides storeBitmap wrote; slideBitmaps is left unchanged.
     */
    private void clearFileCache() {
        File baseDir = classContext.getFilesDir();
        Log.i("FullscreenSlideShow", "baz deleting files from: " + baseDir.getAbsolutePath());
        File[] baseDirFiles = baseDir.listFiles();
        for (File baseDirFile : baseDirFiles) {
            if (baseDirFile != null) {
                Log.i("FullscreenSlideShow", "baz   1 " + baseDirFile.getName() + " is in " + baseDir.getName());
            }
        }

        // Clear the dir of all file and dir
        File[] files = baseDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                // Once deleteDirectory has run, the entry no longer exists, so the isFile check
                // below is false.
                deleteDirectory(file);
            }
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Depth-first, because File.delete does not remove a directory that still has contents.
     */
    private void deleteDirectory(File dirPathObj) {
        File[] allFiles = dirPathObj.listFiles();
        for (File file : allFiles) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            }
            if (file.isFile()) {
                file.delete();
            }
        }
        dirPathObj.delete();
    }

    /**
     * Plays one random track from the list for musicType and prepares it synchronously on the
     * calling thread; when the track ends, setNext releases the player.
     */
    private void setAudioUrl() {
        Log.e("channel","set music to" + music.get(musicType).size());
        if (musicType == -1) {
            return;
        }
        int ranAudio = 0;

        if (music.get(musicType).size() <= 0) {
            return;
        } else {
            ranAudio = randomTrack();
        }

        Log.e("channel","set music to" + music.get(musicType).get(ranAudio));


        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);



        try {
            mPlayer.setDataSource(music.get(musicType).get(ranAudio));
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // A track that cannot be opened is not started, and its player is let go.
            Log.e("channel", "cannot open " + music.get(musicType).get(ranAudio), e);
            releaseMP();
            return;
        }
        try {
            // prepare blocks until the source is ready, which for a network stream means waiting
            // on the network.
            mPlayer.prepare();
        } catch (IllegalStateException | IOException e) {
            Log.e("channel", "cannot prepare " + music.get(musicType).get(ranAudio), e);
            releaseMP();
            return;
        }
        mPlayer.start();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                setNext();
            }
        });
    }

    private void setNext()
    {
        releaseMP();
    }

    /**
     * Draws again until the index differs from the last one, so a track is not picked twice in a
     * row unless it is the only one. nextInt(size) yields 0 to size - 1; with 4 tracks that is 0
     * to 3.
     */
    private int randomTrack() {

        Random r = new Random();
        int i1 = r.nextInt(music.get(musicType).size());
        Log.e("Slide","audio random no::" + i1);

        if (prevAudio != i1 || music.get(musicType).size() == 1) {
            prevAudio = i1;
            return i1;
        } else {
            return randomTrack();
        }

    }

}
