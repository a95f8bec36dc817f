/*
 * Shows one category of channel items as rows in a vertical scroll list beside a detail panel.
 * onCreate decodes the CATEGORY_CONTENT extra into a MainChannel, and makeChannel groups its items
 * five to a row, each row built by Onechannel and appended to the scroll content.
 * OnTVGalleryItemSelected with 0 puts an item's title and summary in the panel and loads its full
 * image through DlSlideImageTask. Any other value opens FullscreenInfoActivity with the item's
 * fields as extras. When the static ActivityFlag is true on resume in the favourites category, the
 * activity restarts so its rows are rebuilt.
 */
package com.tv.artcasttv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tv.artcasttv.data.Xmlchannel;
import com.tv.artcasttv.ui.Onechannel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;

public class OneCategory extends AppCompatActivity {


    /**
     * Decoded from the CATEGORY_CONTENT extra in onCreate and laid out once by makeChannel.
     */
    Xmlchannel.MainChannel CategoryItemList = null;

    ImageView fsInfoTN;
    TextView contentDescription;
    TextView title;

    ConnectivityManager cm = null;
    NetworkInfo ni = null;

    LinearLayout _scrollContent = null;
    LinearLayout scrollContainer = null;
    ScrollView hscrollViewMain = null;
    String category = null;

    /**
     * Static, so every instance shares it; onResume reads it and then clears it.
     */
    public static boolean ActivityFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        ni = cm.getActiveNetworkInfo();

        setContentView(R.layout.activity_one_category);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        scrollContainer = (LinearLayout) findViewById(R.id.scrollContainer);
        hscrollViewMain = ((ScrollView) findViewById(R.id.scrollViewMain));
        _scrollContent = ((LinearLayout) findViewById(R.id.scrollContent));


        fsInfoTN = (ImageView) findViewById(R.id.fsInfoTN);

        contentDescription = (TextView) this.findViewById(R.id.contentDescription);
        title = (TextView) this.findViewById(R.id.title);
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "avenir.ttf");

        title.setTypeface(tf);
        contentDescription.setTypeface(tf);

        fsInfoTN.setClickable(true);

        // Decoded before any row or DlSlideImageTask exists, because onPreExecute scales this
        // bitmap.
        placeHolder = BitmapFactory.decodeResource(getResources(),
                R.drawable.grid_retrieving);

        Intent intent = this.getIntent();
        // The category's title, as ArtcastHome and Search send it; onResume compares it.
        category = intent.getStringExtra("Title");
        String categoryContent = intent.getStringExtra("CATEGORY_CONTENT");
        Gson gson = new Gson();
        Type type = new TypeToken<Xmlchannel.MainChannel>(){}.getType();
        CategoryItemList = gson.fromJson(categoryContent, type);

        makeChannel(CategoryItemList);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish comes before startActivity with the same intent, so the new instance decodes the
        // same extra afresh.
        if(ActivityFlag==true && category.equals("favourites")){
            finish();
            startActivity(this.getIntent());
        }
        ActivityFlag = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first. Then each back stack entry of the framework fragment
        // manager is popped, and the activity is finished.
        int sub_fm_bck=this.getFragmentManager().getBackStackEntryCount();
        Log.e("Onecategory","in on back pressed fragments"+sub_fm_bck);
        if(sub_fm_bck>0){
            for(int i=1;i<=sub_fm_bck;i++){
                this.getFragmentManager().popBackStack();
            }
        }
        finish();
    }

    // Splits the channel items into rows of five and adds each row to the scroll content
    private void makeChannel(Xmlchannel.MainChannel mainchannel) {
        // Items collect in newData and are flushed as a row at every fifth item and at the last
        // one, so 12 items give rows of 5, 5 and 2.
        Xmlchannel.MainChannel newData = new Xmlchannel.MainChannel("");
        int contentSize = mainchannel.GetContentSize();
        Boolean flag = true;
        Xmlchannel.ChannelItem firstItem = null;
        int pos=0, rowCount=0;
        for (Xmlchannel.ChannelItem item : mainchannel.items) {
            if(firstItem == null) firstItem = item;
            pos++;
            newData.addChannel(item);
            if (pos % 5 != 0 && pos != contentSize) {
                continue;
            }
            // flag is true only for the first row built.
            Onechannel oneRow = new Onechannel(this,flag);
            flag = false;
            int childCount = _scrollContent.getChildCount();
            oneRow.populate(newData);
            // The row id equals the number of rows already added, which is its index.
            oneRow.setId(childCount);
            _scrollContent.addView(oneRow.getOneRow());
            newData = new Xmlchannel.MainChannel("");
            rowCount++;
            Log.e("channel", "category row " + rowCount);
        }



        // The first item fills the detail panel; with no items, the panel stays as laid out.
        if(firstItem != null) OnTVGalleryItemSelected(firstItem,0);


        _scrollContent.getTop();

    }

    Bitmap placeHolder = null;
    public Bitmap getPlaceholder(){
        return this.placeHolder;
    }

    /**
     * Target size in dp, turned into pixels by dpToPx.
     */
    int scaledWidth=640;

    /**
     * Scales by the smaller of the two ratios, so the image fits in a square of that side, and
     * small images are enlarged too. At density 1.5 the side is 960 px, and a 1920 by 1080 bitmap
     * becomes 960 by 540.
     */
    private Bitmap scaleImage(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float sw = dpToPx(scaledWidth);
        float scaleXDisplayPixels = sw / bitmapWidth;
        float scaleYDisplayPixels = sw / bitmapHeight;
        float scaleFactorDisplayPixels;

        if (scaleXDisplayPixels > scaleYDisplayPixels) {
            scaleFactorDisplayPixels = scaleYDisplayPixels;
        } else {
            scaleFactorDisplayPixels = scaleXDisplayPixels;
        }

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scaleFactorDisplayPixels,
                scaleFactorDisplayPixels);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                bitmapHeight, scaleMatrix, true);
    }

    /**
     * Rounds dp times screen density; 640 dp at density 2.0 gives 1280 px.
     */
    private int dpToPx(int sizeInDp) {
        return Math.round(sizeInDp
                * getApplicationContext().getResources().getDisplayMetrics().density
        );
    }
    /**
     * Shows the scaled placeholder at once and swaps in the downloaded image only if it decodes.
     */
    protected class DlSlideImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Holds the scaled placeholder first, then the raw downloaded bitmap before scaling.
         */
        Bitmap temp = null;

        @Override
        protected void onPreExecute() {
            temp = scaleImage(placeHolder);
            fsInfoTN.setImageBitmap(temp);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadImage(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                fsInfoTN.setImageBitmap(result);
            }
        }

        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            if (url != null) {
                try {

                    // replaceAll changes every occurrence of small in the address to s3 before the
                    // fetch.
                    url = url.replaceAll("small", "s3");
                    URL thumbURL = new URL(url);

                    // try-with-resources closes the stream even if decoding throws.
                    try (InputStream in = thumbURL.openConnection().getInputStream()) {
                        temp = BitmapFactory.decodeStream(in);
                    }

                    // decodeStream returns null for data it cannot decode, and the null result
                    // then leaves the placeholder showing.
                    if (temp != null) {
                        bitmap = scaleImage(temp);
                    }

                } catch (IOException e) {
                    // A malformed address is an IOException too, so it also leaves the
                    // placeholder.
                    Log.w("FullscreenInfo", "Error retrieving image", e);
                }
            }
            return bitmap;
        }

    }

    public void OnTVGalleryItemSelected(Xmlchannel.ChannelItem mXmlchannelItem,int selected) {
        // The image loads asynchronously, so the title and summary show before the picture does.
        if (selected == 0){

            title.setText(mXmlchannelItem.title);
            contentDescription.setText(mXmlchannelItem.summary);

            new DlSlideImageTask().execute(mXmlchannelItem.icon_full);
        } else {
            Intent i = new Intent(this, FullscreenInfoActivity.class);
            // Each extra copies one item field, and the receiving activity reads it back by this
            // key.
            i.putExtra("type", mXmlchannelItem.enclosurecontent);
            i.putExtra("feed", mXmlchannelItem.enclosure_url);
            i.putExtra("title",mXmlchannelItem.title);
            i.putExtra("description",mXmlchannelItem.summary);
            i.putExtra("thumb", mXmlchannelItem.icon_full);
            i.putExtra("id", mXmlchannelItem.id);

            i.putExtra("highlight_url",mXmlchannelItem.highlight_url);
            i.putExtra("highlight_content",mXmlchannelItem.highlight_content);
            i.putExtra("Bdescription", mXmlchannelItem.Bdescription);
            i.putExtra("icons1", mXmlchannelItem.icons1);
            i.putExtra("icons2", mXmlchannelItem.icons2);
            i.putExtra("icons3", mXmlchannelItem.icons3);
            i.putExtra("DarkCaption",mXmlchannelItem.DarkCaption);


            startActivity(i);
        }
    }


}
