/*
 * Shows one category's items as a grid of rows beside a preview pane with a large thumbnail and a
 * title. onCreateView picks the tablet or phone layout and reads the category from ArtcastHome's
 * static map. makeChannel then builds the rows and ends by focusing the first item. Focusing an
 * item starts a DlImageTask, which shows a scaled placeholder and then swaps in the downloaded,
 * scaled image. The play button passes the focused item to the listener, so
 * setCategoryFragmentInteractionListener must be called before any click or selection.
 */
package com.tv.artcasttv.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tv.artcasttv.ArtcastHome;
import com.tv.artcasttv.R;
import com.tv.artcasttv.data.Xmlchannel;
import com.tv.artcasttv.ui.home.Channels;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CategoryFragment extends Fragment {
    /**
     * Called with no null check by OnItemSelected and the play button, so it must be set through
     * the setter first.
     */
    OnCategoryFragmentInteractionListener callback;

    /**
     * The list's first item, which makeChannel focuses once all rows exist so the preview is never
     * blank.
     */
    Xmlchannel.ChannelItem firstItem = null;
    final int CONNECTED = 4;
    /**
     * Items per row: 2 by default, raised to 4 in onCreateView for tablet layouts.
     */
    Integer ROW_SIZE=2;
    LinearLayout scrollContent = null;
    LinearLayout scrollContainer = null;
    Xmlchannel.MainChannel CategoryItemList=null;
    /**
     * Side of the square thumbnail box in dp; dpToPx turns it into pixels.
     */
    int scaledWidth = 640;
    Bitmap placeHolder = null;
    TextView Content_title;
    Context  context;

    public interface OnCategoryFragmentInteractionListener {
        void skipPrev();
        void skipNext();
        void onCategoryItemSelected(Xmlchannel.ChannelItem item);
        void onCategoryPlayButtonClicked(Xmlchannel.ChannelItem item);

    }
    ImageButton fsInfoPB;
    ImageView fsInfoTN;

    public void setCategoryFragmentInteractionListener(OnCategoryFragmentInteractionListener callback) {
        this.callback = callback;
    }

    public CategoryFragment() {
    }

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    /**
     * Set in onCreateView, so getInstance returns null until a view has been created and then
     * returns the latest such fragment.
     */
    private static CategoryFragment instance;
    public static CategoryFragment getInstance() {return instance;}

    public void OnItemSelected(Xmlchannel.ChannelItem item){
        Log.e("channel","OnItemSelected : "+item.title);
        callback.onCategoryItemSelected(item);
    }

    Xmlchannel.ChannelItem GalleryItem;

    /**
     * The item must be non-null because its title is read here; the stored GalleryItem is what the
     * play button later sends.
     */
    public void OnItemFocused(Xmlchannel.ChannelItem item){
        new DlImageTask().execute(item.icon_full);
        GalleryItem = item;
        Content_title.setText(GalleryItem.title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override

            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View rootView;
        if(ArtcastHome.IsTab){
            rootView =  inflater.inflate(R.layout.fragment_tab_category, container, false);
            ROW_SIZE=4;
        }
        else {
            rootView =  inflater.inflate(R.layout.fragment_category, container, false);
        }

        scrollContainer = rootView.findViewById(R.id.scrollContainer);
        scrollContent = rootView.findViewById(R.id.scrollContent);
        context  = getActivity().getApplicationContext();
        fsInfoTN = rootView.findViewById(R.id.fsInfoTN);
        // Null when the selected category has no entry in the map; the check below then skips
        // building rows.
        CategoryItemList = ArtcastHome.SelectedCategorycontent.get(ArtcastHome.SelectedCategory);
        placeHolder = BitmapFactory.decodeResource(getResources(), R.drawable.grid_retrieving);
        instance = this;
        Content_title = rootView.findViewById(R.id.Content_title);
        if(ArtcastHome.IsTab){
            Content_title.setTextSize(40.0f);
        }
        fsInfoPB = rootView.findViewById(R.id.fsInfoPB);
        fsInfoPB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCategoryItemSelected(GalleryItem);
            }
        });
        fsInfoPB.requestFocus();
        // With a null or empty list no rows are built and OnItemFocused never runs, so GalleryItem
        // stays null and the play button sends null.
        if(CategoryItemList != null && CategoryItemList.GetContentSize() > 0) {
            makeChannel(CategoryItemList);
        }

        return rootView;
    }

    // Splits the category items into rows of ROW_SIZE and adds each row to the scroll view
    private void makeChannel(Xmlchannel.MainChannel CategoryItemList) {
        Xmlchannel.MainChannel c  = new Xmlchannel.MainChannel("");
        int rowCounter=0;
        int itemCounter=0;
        int totalItems = CategoryItemList.GetContentSize();
        for (Xmlchannel.ChannelItem item:CategoryItemList.items
        ) {
            if(itemCounter==0){
                firstItem = item;
            }
            itemCounter++;
            c.addChannel(item);
            // A row is flushed when it is full or at the last item; for 5 items with ROW_SIZE 2,
            // rows close after items 2, 4 and 5, giving three rows with one item in the last.
            if(((itemCounter% ROW_SIZE) == 0) || (itemCounter==totalItems)) {
                AddViewToScroll(c,rowCounter);
                c = new Xmlchannel.MainChannel("");
                rowCounter++;
                Log.e("channel","category row "+rowCounter);

            }
        }
        OnItemFocused(firstItem);
    }

    private int AddViewToScroll(Xmlchannel.MainChannel mainChannel,int row) {
        Channels myChannel = new Channels(getActivity().getApplicationContext(),1);
        // The id is the child count before adding, so rows get ids 0, 1, 2 in build order.
        int id = scrollContent.getChildCount();
        myChannel.populate(mainChannel,row);
        myChannel.setId(id);
        scrollContent.addView(myChannel.getOneRow());
        return  id;
    }

    /**
     * Scales uniformly by the smaller of the two ratios so the image fits a square box; at density
     * 2 the box is 1280 px, and a 1920x1080 image gets min(0.667, 1.185) = 0.667, giving 1280x720.
     */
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

    /**
     * Rounds dp times screen density, so 640 dp at density 1.5 gives 960 px; needs context, which
     * onCreateView sets.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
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

        /**
         * Returns null for a null link, an IOException or undecodable data, and otherwise returns
         * the scaled download.
         */
        private Bitmap downloadImage(String link) {

            Bitmap newBitmap = null;
            Log.e("channel","set image1 "+link);
            if (link != null){
                try {
                    //Open a connection to the image URL and decode its input stream into a Bitmap
                    URLConnection con = new URL(link).openConnection();
                    try (InputStream in = con.getInputStream()) {
                        temp = BitmapFactory.decodeStream(in);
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

}
