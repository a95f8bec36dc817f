/*
 * Shows details for the first item of ArtcastHome.SelectedGalleryContent: title, summary, a
 * downloaded thumbnail, a favourite toggle and a play button. Play hands the item to the listener
 * when a Cast session is connected; otherwise it launches a full-screen video or slideshow
 * activity. The same screen holds a playlist panel. onClickSlide pauses the slideshow and fills
 * scrollContent with one button per choice, and clicks go through DataHandler.ManagePlayList.
 * ResetSlideshow then hides the panel, clears the buttons and resumes. Favourite and recently
 * played ids are kept in SharedPreferences keyed by item id.
 */
package com.tv.artcasttv.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.framework.CastContext;
import com.tv.artcasttv.ArtcastHome;
import com.tv.artcasttv.FullscreenSlideShowActivity;
import com.tv.artcasttv.FullscreenVideoActivity;
import com.tv.artcasttv.R;
import com.tv.artcasttv.data.DataHandler;
import com.tv.artcasttv.data.Xmlchannel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryFragment extends Fragment {

    /**
     * callback comes from the setter and receives every skip, play, pause and resume call;
     * mListener is taken from the host context in onAttach and cleared in onDetach.
     */
    OnGalleryFragmentInteractionListener callback,mListener = null;
    EditText playlistname;
    public void setGalleryFragmentInteractionListener(OnGalleryFragmentInteractionListener callback) {
        this.callback = callback;
    }

    public interface OnGalleryFragmentInteractionListener {
        void skipPrev();
        void skipNext();
        void onPlayButtonClicked(Xmlchannel.ChannelItem item);
        void resumeSlideShow();
        void pauseSlideShow();
    }

    public GalleryFragment() {
    }

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    LinearLayout scrollContent;
    int currentPic = 0;
    Bitmap placeHolder = null;
    ImageButton next,  prev;
    Button fsInfoPB,  addplaylist,  add;
    ImageView fsInfoTN;
    String ctitle="" ;
    String imageUrl= "" ;
    TextView Content_title,  contentDescription,  subtitle;
    List<String> slideImages,  slideBitmaps;
    int scaledWidth = 640;
    /**
     * Id of the shown item, used as both key and value in the favlist and recentlist preferences.
     */
    String id=null;
    String iconFull=null;
    private SharedPreferences FavList;
    /**
     * Mirrors whether id is in favlist; it is initialised in SetGalleryScreenDisplay and flipped
     * by ManageFavList.
     */
    private boolean favFlag=false;
    Context  classContext;
    ImageButton FavouriteBt,closmain,popup;
    public static String musicType="None";
    DataHandler dataHandler;
    /**
     * Matches the Cast framework's CastState.CONNECTED value, which getCastState is compared
     * against.
     */
    final int CONNECTED = 4;
    LinearLayout playlist , addnew;
    /**
     * Replaced by DataHandler.GetPlayList() in onClickSlide and iterated in the map's order to lay
     * out playlist buttons.
     */
    public static LinkedHashMap<String, ArrayList<String>> CustomPlaylist = new LinkedHashMap<String, ArrayList<String>>();


    Xmlchannel.ChannelItem GalleryItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        Log.e("channel","fr2");

        classContext  = getActivity().getApplicationContext();
        View rootView;

        if(ArtcastHome.IsTab){
            rootView =  inflater.inflate(R.layout.fragement_tab_gallery, container, false);

        }
        else {
            rootView =  inflater.inflate(R.layout.fragment_gallery, container, false);
        }
        // Only the first entry is shown; with an empty list GalleryItem stays null and
        // SetGalleryScreenDisplay binds none of the detail views.
        if(ArtcastHome.SelectedGalleryContent.size() > 0) {
            GalleryItem = ArtcastHome.SelectedGalleryContent.get(0);
        }

        playlistname = rootView.findViewById(R.id.playlistname);
        dataHandler = new DataHandler(classContext);
        subtitle = rootView.findViewById(R.id.title);
        playlist = rootView.findViewById(R.id.playlist);
        scrollContent = rootView.findViewById(R.id.scrollContent);
        addnew = rootView.findViewById(R.id.addnew);
        addplaylist = rootView.findViewById(R.id.addplaylist);
        addplaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSlide();
            }
        });
        closmain = rootView.findViewById(R.id.closmain);
        closmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMangePlayListView();
            }
        });

        popup = rootView.findViewById(R.id.popup);
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopUp();
            }
        });
        add =rootView.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewGallery();
            }
        });


        // Runs after addplaylist is bound, because it hides that button.
        SetGalleryScreenDisplay(rootView);

        return rootView;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws at once.
        if (context instanceof OnGalleryFragmentInteractionListener) {
            mListener = (OnGalleryFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Binds and fills the detail views only when there is an item, wires the play and favourite
     * buttons, and starts the thumbnail download.
     */
    private void SetGalleryScreenDisplay(View rootView) {
        if(GalleryItem != null) {
            Log.e("channel","view");
            ctitle = GalleryItem.title;
            placeHolder = BitmapFactory.decodeResource(getResources(), R.drawable.grid_retrieving);
            next = rootView.findViewById(R.id.next);
            prev = rootView.findViewById(R.id.prev);

            // The skip and playlist controls stay hidden unless casting; showCastview reveals
            // them.
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            addplaylist.setVisibility(View.GONE);


            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.skipNext();
                }
            });
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.skipPrev();
                }
            });

            fsInfoPB = rootView.findViewById(R.id.fsInfoPB);

            FavouriteBt = rootView.findViewById(R.id.Fav);

            fsInfoPB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("cast","gallery : ");
                    // Records the item as recently played before either play path; commit writes
                    // synchronously.
                    classContext.getSharedPreferences("recentlist", Context.MODE_PRIVATE).edit().putString(id,id).commit();

                    CastContext castContext = CastContext.getSharedInstance(classContext);
                    // When connected, a non-video item also shows the cast controls, and both
                    // cases forward the item to the listener; otherwise an activity is started
                    // with the link and title as extras.
                    if(castContext.getCastState() == CONNECTED){
                        if(GalleryItem.enclosurecontent.equals("video")){
                            Log.e("artcast","casting video");
                        }
                        else
                        {
                            showCastview();

                        }
                        callback.onPlayButtonClicked(GalleryItem);
                    }else {

                        if (GalleryItem.enclosurecontent.equals("video")) {
                            Intent fullscreen = new Intent(classContext, FullscreenVideoActivity.class);
                            fullscreen.putExtra("feedLink", GalleryItem.enclosure_url);
                            fullscreen.putExtra("title", ctitle);
                            startActivity(fullscreen);
                        } else {
                            Intent fullscreen = new Intent(classContext, FullscreenSlideShowActivity.class);
                            fullscreen.putExtra("showLink", GalleryItem.enclosure_url);
                            fullscreen.putExtra("title", ctitle);
                            fullscreen.putExtra("DarkCaption", GalleryItem.DarkCaption);

                            startActivity(fullscreen);
                        }
                    }
                }
            });

            // Set after the play listener is created, but that listener reads id only when
            // clicked, by which time it is set.
            id = GalleryItem.id;
            FavouriteBt.setClickable(true);
            FavouriteBt.setFocusable(true);
            FavouriteBt.setFocusableInTouchMode(true);
            FavouriteBt.requestFocus();
            FavList = classContext.getSharedPreferences("favlist", Context.MODE_PRIVATE);
            if (FavList.contains(id)){
                favFlag = true;
                setIconForRemoveFavorite();
            }
            else {
                favFlag = false;
                setIconForAddFavorite();
            }
            FavouriteBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ManageFavList();
                }
            });

            // Focus ends on the play button because this is the last requestFocus here, after the
            // favourite button's.
            fsInfoPB.requestFocus();


            fsInfoTN = rootView.findViewById(R.id.fsInfoTN);
            contentDescription = rootView.findViewById(R.id.contentDescription);
            Content_title = rootView.findViewById(R.id.Content_title);
            Content_title.setText(GalleryItem.title);

            slideImages =new ArrayList<String>();
            slideBitmaps = new ArrayList<String>();

            contentDescription.setText(GalleryItem.summary);

            iconFull = GalleryItem.icon_full;
            new DlImageTask().execute(iconFull);
            // Shows the cast controls straight away when this gallery is the one already being
            // cast.
            if(ArtcastHome.CastingGallery.equals(GalleryItem.id)) {
                showCastview();
            }
        }

    }



    private void showCastview() {
        next.setVisibility(View.VISIBLE);
        prev.setVisibility(View.VISIBLE);
        addplaylist.setVisibility(View.VISIBLE);

    }

    @SuppressLint("StaticFieldLeak")
    protected class DlImageTask extends AsyncTask<String, Void, Bitmap> {
        Bitmap temp = null;

        @Override
        protected void onPreExecute() {
            temp = scaleImage(placeHolder);
            fsInfoTN.setImageBitmap(temp);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return downloadImage(urls[0]);
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            Log.e("channel","set image ");

            if (result != null) {
                Log.e("channel","set image1 ");
                fsInfoTN.setImageBitmap(result);

            }
        }

        private Bitmap downloadImage(String link) {

            Bitmap newBitmap = null;
            Log.e("channel","set image1 "+link);
            if (link != null){
                try {
                    //Open a connection to the image URL and decode its input stream into a Bitmap
                    URLConnection con = new URL(link).openConnection();
                    try (InputStream in = con.getInputStream()) {
                        temp =BitmapFactory.decodeStream(in);
                    }
                    if (temp != null) {
                        newBitmap = scaleImage(temp);
                    }
                }
                catch(IOException e){
                    Log.e("channel", "Error retrieving image", e);
                }
            }
            return newBitmap;
        }

    }

    private Bitmap scaleImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int boxSize = dpToPx(scaledWidth);
        Matrix m = new Matrix();

        // Calculate scale
        float ScaleWidth = (float)boxSize  / (float)w;
        float ScaleHeight = (float)boxSize  / (float)h;
        float scalefactor = (ScaleWidth<=ScaleHeight?ScaleWidth:ScaleHeight);
        m.postScale(scalefactor,scalefactor);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }

    private int dpToPx(int dp) {
        float density = classContext.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
    /**
     * Toggles the favourite: adding stores id under itself, and removing deletes the key only if
     * its stored value equals id; the icon then follows favFlag.
     */
    public void ManageFavList() {
        FavList = classContext.getSharedPreferences("favlist", Context.MODE_PRIVATE);

        if (!favFlag) {
            favFlag = true;

            FavList.edit().putString(id,id).commit();
            Log.e("channel","added"+id);
            setIconForRemoveFavorite();
        }
        else {
            favFlag = false;
            String cachedValue = FavList.getString(id,null);
            if (cachedValue != null) {
                if (cachedValue.equals(id)) {
                    FavList.edit().remove(id).commit();
                }
            }
            Log.e("channel","removed"+id);
            setIconForAddFavorite();
        }

    }

    private void setIconForRemoveFavorite(){
        if(ArtcastHome.IsTab){
            FavouriteBt.setImageResource(R.drawable.remove_favorite_tab);
        }
        else {
            FavouriteBt.setImageResource(R.drawable.remove_favorite);
        }
    }

    private void setIconForAddFavorite(){
        if(ArtcastHome.IsTab){
            FavouriteBt.setImageResource(R.drawable.add_favorite_tab);
        }
        else {
            FavouriteBt.setImageResource(R.drawable.add_favorite);
        }
    }
    /**
     * Uses ArtcastHome.imageUrl with a fixed host prefix stripped as the key. Unsaved art gets a
     * "New Artcast" button plus one add button per playlist, so playlists A and B give three
     * buttons; saved art gets a single remove button.
     */
    private void onClickSlide() {
        Log.e("onclick","onclickslide");
        callback.pauseSlideShow();
        imageUrl = ArtcastHome.imageUrl;
        imageUrl =  imageUrl.replace("http://media-host.example/large/", "");
        CustomPlaylist = DataHandler.GetPlayList();
        String SavedPlayList = DataHandler.GetPlayListName(imageUrl);
        // An empty name means the image is in no playlist.
        if(SavedPlayList.equals("")) {
            subtitle.setText("Add Artwork to Artcast");
            AddButton("New Artcast",true,imageUrl,true);
            for (Map.Entry<String, ArrayList<String>> entry : CustomPlaylist.entrySet()) {
                AddButton(entry.getKey(),false,imageUrl,true);
            }
        }
        else {
            subtitle.setText("Remove From Artcast");
            AddButton(SavedPlayList,true,imageUrl,false);
        }

        playlist.setVisibility(View.VISIBLE);
    }

    /**
     * addToPlaylist, captured per button, decides whether a click adds or removes; a "New Artcast"
     * click opens the name popup instead.
     */
    private void AddButton(final String title, Boolean wide, final String imageName, final Boolean addToPlaylist) {
        Button myButton = new Button(classContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 2, 0, 2);
        params.gravity = Gravity.CENTER;
        myButton.setLayoutParams(params);
        myButton.setTextColor(Color.parseColor("#FFFFFF"));
        myButton.requestFocus();

        myButton.setBackgroundColor(Color.TRANSPARENT);
        myButton.setText(title);
        myButton.setAllCaps(false);
        myButton.setPadding(20,0,0,0);
        myButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        scrollContent.addView(myButton);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onclick","onclick"+title);
                if(title.equals("New Artcast")){
                    addnew.setVisibility(View.VISIBLE);
                }
                else {
                    DataHandler.ManagePlayList(imageName, title, addToPlaylist);
                    ResetSlideshow();
                }
            }
        });
    }

    /**
     * Clearing the buttons matters because onClickSlide adds more each time; without it they would
     * pile up.
     */
    private void ResetSlideshow() {
        playlist.setVisibility(View.INVISIBLE);
        if(scrollContent.getChildCount()>0){
            scrollContent.removeAllViews();
        }
        callback.resumeSlideShow();
    }

    /**
     * Hides the name popup as well as the panel, so both close together.
     */
    public void closeMangePlayListView() {
        closePopUp();
        ResetSlideshow();

    }

    public void closePopUp(){
        addnew.setVisibility(View.INVISIBLE);
    }
    /**
     * Relies on imageUrl set by an earlier onClickSlide; an empty name only hides the popup and
     * leaves the panel open.
     */
    public void CreateNewGallery() {
        addnew.setVisibility(View.INVISIBLE);
        String Name = playlistname.getText().toString();
        if(Name != null && !Name.matches("")) {
            DataHandler.ManagePlayList(imageUrl, Name, true);
            ResetSlideshow();
        }
    }

}
