/*
 * Plays one video whose path or URL arrives as a fragment argument, with the activity's bottom
 * navigation hidden. onCreateView passes the argument to setVideo, which points the VideoView at
 * it, attaches a media controller whose back key finishes the hosting activity, and starts
 * playback once.
 */
package com.tv.artcasttv.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tv.artcasttv.R;

public class VideoFragment extends Fragment {

    private VideoViewModel mViewModel;

    Context classContext;
    View root;
    ProgressDialog pdia;

    public static String GALLERY_FEED = "GALLERY_FEED";
    public static String GALLERY_TITLE = "GALLERY_TITLE";

    VideoView fsVideo;
    MediaController mediaController;

    Boolean BackPressed = false;

    /**
     * Uses the same argument keys as the slide show; onCreateView reads them back with getString.
     */
    public static VideoFragment newInstance(String feed, String galleryTitle) {
        VideoFragment fragment = new VideoFragment();

        // Bundle the feed and title as args
        Bundle args = new Bundle();
        args.putSerializable(GALLERY_FEED, feed);
        args.putSerializable(GALLERY_TITLE, galleryTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Root activity
        BottomNavigationView nav = getActivity().findViewById(R.id.nav_view);
        nav.setVisibility(View.INVISIBLE);

        root = inflater.inflate(R.layout.video_fragment, container, false);

        // Set UI for the selected Gallery item
        if (getArguments() != null && getArguments().containsKey(GALLERY_FEED)) {
            setVideo(getArguments().getString(GALLERY_FEED), getArguments().getString(GALLERY_TITLE));
        }

        return root;
    }

    private void  setVideo(String feedUrl, String gallery_title) {

        fsVideo = (VideoView) root.findViewById(R.id.fsVideo);

        mediaController = new MediaController(getActivity().getApplicationContext());
        mediaController.setAnchorView(fsVideo);

        fsVideo.setVideoPath(feedUrl);

        //set the media controller to video view
        fsVideo.setMediaController(new MediaController(this.getActivity()) {
            // This controller is built from the activity and is the one attached to the VideoView,
            // so getContext returns that activity, which the cast below needs. BACK finishes it on
            // both key-down and key-up, and super still receives every event.
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
                    ((Activity)(getContext())).finish();
                }
                Log.e("videoact", "backpressed");
                return super.dispatchKeyEvent(event);
            }
        });

        fsVideo.requestFocus();
        // VideoView holds a start requested before preparation and begins playback once the source
        // is ready.
        fsVideo.start();
        Log.e("videoact", "Loading please wait");

        fsVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback stops at the end instead of repeating.
                mp.setLooping(false);
            }
        });

    }

}
