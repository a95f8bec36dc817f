/*
 * Builds the settings area as one scrolling column whose content is torn down and rebuilt in code
 * for each screen. The screens are a main menu of buttons, option lists for captions, audio and
 * image duration, a frame picker fed from a network feed, a list of saved artcasts to delete, and
 * two text-only screens. Each option screen goes through AddOptions, which clears the column, sets
 * the title, and adds a header and one button per option. On a click it writes the choice to the
 * ArtCastSettings preferences and rebuilds the same screen so the new choice shows highlighted.
 * The frame screen loads its list with PullContentTask and its preview with DlImageTask off the
 * main thread, keeps the list in framelist for reuse, and puts the preview at child index 0 of
 * scrollContent above the grid rows. The title text doubles as navigation state: the back button
 * returns to the main menu from any other screen and calls the listener only from the main menu.
 */
package com.tv.artcasttv.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tv.artcasttv.ImageGrid;
import com.tv.artcasttv.R;
import com.tv.artcasttv.data.DataHandler;
import com.tv.artcasttv.data.XmlPullFramesFeed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class SettingsFragment extends Fragment {
    /**
     * Set to the fragment whose view was most recently created; getInstance returns it, or null
     * before any onCreateView has run.
     */
    private static SettingsFragment instance;
    OnSettingsFragmentInteractionListener callback=null;
    LinearLayout scrollContent=null;
    LinearLayout scrollContainer=null;
    Bitmap placeHolder=null;
    /**
     * Frame image addresses from the feed; empty until the first successful fetch, then reused so
     * the frame screen does not fetch again.
     */
    ArrayList<String> framelist=new ArrayList<String>();
    Context context;
    DataHandler dataHandler;
    /**
     * Side, in dp, of the square that scaleImage fits each frame preview into.
     */
    int scaledWidth=168;
    private ImageView SelectedFrame;
    private TextView titleTextView;
    private ImageButton SettingsBack;
    private SharedPreferences ArtCastSettings;
    Boolean IsTab=false;
    /**
     * Public and static, so every instance shares it; SetRemoveArtcastAppDisplay replaces it with
     * a fresh map from DataHandler each time that screen is built.
     */
    public  static LinkedHashMap<String,  ArrayList<String>> CustomPlaylist=new LinkedHashMap<>();
    /**
     * Artcast name picked on the removal screen, read later by the YES handler of the confirmation
     * dialog.
     */
    private String selectedPlaylist="";
    /**
     * Most recent frame feed fetch, kept so that leaving the screen or destroying the view can
     * cancel it.
     */
    private PullContentTask framesTask;
    public interface OnSettingsFragmentInteractionListener {
        void BackfromSettings();
    }
    public void setSettingsFragmentInteractionListener(OnSettingsFragmentInteractionListener cback) {
        callback = cback;
    }
    public static SettingsFragment getInstance() {
        return instance;
    }
    /**
     * Frames per grid row: 2 by default, raised to 3 in onCreateView on larger screens.
     */
    int ROW_SIZE=2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View settingView = inflater.inflate(R.layout.fragment_settings, container, false);
        scrollContainer = (LinearLayout) settingView.findViewById(R.id.scrollContainer);
        scrollContent = (LinearLayout) settingView.findViewById(R.id.scrollContent);
        titleTextView=(TextView) settingView.findViewById(R.id.title);
        context = getActivity().getApplicationContext();
        SettingsBack=(ImageButton)settingView.findViewById(R.id.SettingsBack);
        instance = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Physical size comes from pixels over dots per inch; for example 1920 by 1080 pixels at
        // 320 dpi gives 6 by 3.375 inches, a diagonal of about 6.88, so three frames per row.
        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
        if (diagonalInches>=6.5){
            //6.5inch device or bigger
            IsTab=true;
            ROW_SIZE=3;
        }
        dataHandler = new DataHandler(context);
        SettingsBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.e("channel", "back");
                // The title tells which screen is showing: any text but the literal "Settings"
                // means a sub screen, so back rebuilds the main menu instead of leaving.
                CharSequence title= titleTextView.getText();
                if(!title.equals("Settings")){
                    titleTextView.setText("");
                    SetSettingsScreen();
                }
                else{
                    callback.BackfromSettings();
                }
            }
        });
        // Read before SetSettingsScreen below, since every settings screen reads or writes these
        // preferences.
        ArtCastSettings =context.getSharedPreferences("ArtCastSettings", Context.MODE_PRIVATE);
        SetSettingsScreen();
        return settingView;
    }
    /**
     * Builds the main menu; each button clears the column through its screen builder, so screens
     * never stack.
     */
    private void SetSettingsScreen(){
        // A frame fetch still running belongs to the frame screen being left, so it draws nothing.
        if(framesTask!=null){
            framesTask.cancel(true);
        }
        ClearView();
        titleTextView.setText(getString(R.string.title_settings));
        Button CaptionBtn=AddButton(getString(R.string.title_caption_settings),false);
        CaptionBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.e("channel", "caption");
                ClearView();
                SetCaptionSettingsScreen();
            }
        });
        Button DurationBtn=AddButton(getString(R.string.title_duration_settings),false);
        DurationBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.e("channel", "duration");
                ClearView();
                SetImageDurationSettingsScreen();
            }
        });
        Button AudioBtn=AddButton(getString(R.string.title_audio_settings),false);
        AudioBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.e("channel", "audio");
                ClearView();
                SetAudioSettingsScreen();
            }
        });
        Button FrameBtn=AddButton(getString(R.string.title_frame_settings),false);
        FrameBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.e("channel", "frames");
                // Type 4 with no options leaves just the title and an empty header text view at
                // child index 0, which SetSelectedFrame later replaces with the preview.
                AddOptions("",getString(R.string.title_frame_settings), new String[]{}, 4, 0);
                // Frames are fetched once per fragment instance (again if the screen was left
                // mid-fetch) and then reused from framelist.
                // The AddOptions call above shows only the title and an empty header while the
                // fetch runs.
                if(framelist.size()>0){
                    SetFrameSettingsScreen();
                }else {
                    getFramesFromServer();
                }
            }
        });
        Button PlayListBtn=AddButton(getString(R.string.title_playlist_settings),false);
        PlayListBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                AddOptions(getString(R.string.description_playlist_settings),getString(R.string.title_playlist_settings), new String[]{}, 5, 0);
            }
        });
        Button GuideBtn=AddButton(getString(R.string.title_guide_settings),false);
        GuideBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                AddOptions(getString(R.string.description_guide_settings),"How to Use Artcast", new String[]{}, 6, 0);
            }
        });

        Button RemoveArtcastBtn=AddButton(getString(R.string.title_artcasts_settings),false);
        RemoveArtcastBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                    SetRemoveArtcastAppDisplay();

            }
        });
        Button ManageSubscriptionBtn=AddButton("Manage Subscription",false);
        ManageSubscriptionBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
               ViewSubscription();
            }
        });

    }

    /**
     * Lists the saved artcasts by name, in the map's iteration order, as type 7 options; it is
     * rebuilt after each deletion so the removed name disappears.
     */
    private void SetRemoveArtcastAppDisplay(){
        ClearView();
        CustomPlaylist= dataHandler.GetPlayList();
        ArrayList<String> custonoptions=new ArrayList<String>();
        Iterator it = CustomPlaylist.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String key = (String) pairs.getKey();
            custonoptions.add(key);
        }
        String[] myOptionListStringArray= custonoptions.toArray(new String[custonoptions.size()]);
        AddOptions(getString(R.string.description_artcasts_settings),getString(R.string.title_artcasts_settings), myOptionListStringArray, 7, 0);
    }
    private void ViewSubscription()
    {
        // Opens the store's subscription management page for this app, passing the subscription id
        // and the app's package name as query parameters.
        String url =String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", "artcast.tv.monthlysubscription", context.getPackageName());

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void getFramesFromServer() {
        framesTask=new PullContentTask();
        framesTask.execute("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fetch would draw into a view that is gone, with the fragment maybe detached.
        if(framesTask!=null){
            framesTask.cancel(true);
        }
    }

    /**
     * Shows the current frame at the top, then lays framelist out in rows of ROW_SIZE; with no
     * saved frame the first entry of framelist is previewed.
     */
    private void SetFrameSettingsScreen(){
        String global_frame= ArtCastSettings.getString("frame", null);
        String SelectFrameURL="";
        if(global_frame!=null){
            SelectFrameURL="http://frames.example/frames/"+global_frame;
        }else{
            SelectFrameURL=framelist.get(0);
        }
        SetSelectedFrame(SelectFrameURL);
        ArrayList<String> row=new ArrayList<String>();
        int row_count=0;
        for (int i = 0; i < framelist.size(); i++) {
            row.add(framelist.get(i));
            // A row is flushed when it holds ROW_SIZE frames or at the last frame; with 7 frames
            // and ROW_SIZE 3, rows flush at i = 2, 5 and 6, giving rows of 3, 3 and 1.
            if ((i+1) % ROW_SIZE == 0 || i == (framelist.size() - 1)) {
                ImageGrid n_row = new ImageGrid(context,1,1, "");
                int count = scrollContent.getChildCount();
                n_row.populate(row,row_count);
                // The row's id is its child index at insertion, so row ids follow the preview at
                // index 0.
                n_row.setId(count);
                scrollContent.addView(n_row.getOneRow());
                row = new ArrayList<String>();
                row_count++;
                Log.e("channel","category row "+row_count);
            }
        }

    }
    /**
     * Makes a new preview view and puts it at child index 0, replacing whatever is there: the
     * empty header on the first build, the previous preview on later picks. The image then loads
     * asynchronously, placeholder first.
     */
    private void SetSelectedFrame(String frameURL){
        LinearLayout.LayoutParams linllp = new LinearLayout.LayoutParams(360, 168);
        // The left margin is 11 dp converted to pixels; the size and bottom margin are raw pixels.
        int marginpx = (int) (11 * getResources().getDisplayMetrics().density);
        linllp.setMargins(marginpx, 0, 0, 30);
        linllp.gravity = Gravity.CENTER;
        SelectedFrame=new ImageView(context);
        SelectedFrame.setLayoutParams(linllp);
        SelectedFrame.setId(0);
        if (scrollContent.getChildCount() == 0) {
            scrollContent.addView(SelectedFrame);
        }else{
            scrollContent.removeViewAt(0);
            scrollContent.addView(SelectedFrame,0);
        }
        // Decoded here so DlImageTask's onPreExecute can show it scaled while the download runs.
        placeHolder=BitmapFactory.decodeResource(getResources(),R.drawable.grid_retrieving);
        new DlImageTask().execute(frameURL);
    }
    /**
     * Saves a picked frame by name: the base address is stripped from imagepath, so
     * SetFrameSettingsScreen can join the stored value back onto the same address.
     */
    public void OnItemSelected(String imagepath){
        // The "no frames" image is stored as no frame at all
        String framename = null;
        if(!imagepath.equals("http://media.example/sandbox/roku/no-frames.png")) {
            framename = imagepath.replace("http://frames.example/frames/", "");
        }
        // A null value removes the key from SharedPreferences, so getString later returns its null
        // default.
        ArtCastSettings.edit().putString("frame", framename).commit();
            SetSelectedFrame(imagepath);
    }
    private void SetCaptionSettingsScreen(){
        String[] myOptionListStringArray= new String[]{"No Captions","Display Captions"};
        boolean iscaption=ArtCastSettings.getBoolean("caption",false);
        // Option 0 is no captions and option 1 is captions; the type 1 click handler writes back
        // the same indices.
        int selectedoption=(iscaption==true)? 1:0;
        AddOptions(getString(R.string.description_caption_settings),getString(R.string.title_caption_settings), myOptionListStringArray, 1, selectedoption);
    }
    private void SetAudioSettingsScreen(){
        String[] myOptionListStringArray= getResources().getStringArray(R.array.musiclist);
        int selctedsong=ArtCastSettings.getInt("music", -1);
        // The stored track index is one behind the list: -1, the default, highlights option 0, and
        // a stored 2 highlights option 3.
        AddOptions(getString(R.string.description_audio_settings),getString(R.string.title_audio_settings), myOptionListStringArray, 2, ++selctedsong);
    }
    private void SetImageDurationSettingsScreen(){
        String[] myOptionListStringArray= getResources().getStringArray(R.array.image_duartion);
        int selectedoption=0;
        // Maps the stored value to its list index; these values must match the type 3 switch in
        // AddOptions, and any other stored value falls back to option 0.
        int time = ArtCastSettings.getInt("time", 30000);
        if (time == 30000) selectedoption = 0;
        else if (time == 60000) selectedoption = 1;
        else if (time == 300000) selectedoption = 2;
        else if (time == 600000) selectedoption = 3;
        else if (time == 1800000) selectedoption = 4;
        else if (time == 3600000) selectedoption = 5;
        else if (time == 7200000) selectedoption = 6;
        else if (time == 0) selectedoption = 7;

        AddOptions(getString(R.string.description_duration_settings),"Set Painting and Photograph Duration", myOptionListStringArray, 3, selectedoption);
    }

  /**
   * Shared builder for option screens. type picks what a click does: 1 caption, 2 audio, 3
   * duration, 7 artcast removal; types 4, 5 and 6 are built with no options, so they show only a
   * title and header. selectedoption is the index drawn in the highlight colour; an index outside
   * the list highlights nothing.
   */
  private void AddOptions(String header,String title,final String[] options,final int type,int selectedoption){
        SettingsBack.setVisibility(View.VISIBLE);
        ClearView();
        titleTextView.setText(title);
        AddTextView(header);
      Boolean isSelected=false;
        for (int i=0;i<options.length;i++){
            final int count = i;
            // The index is captured as a final copy so each click handler knows its own option.
            isSelected=(i==selectedoption);
            Button newOption=AddButton(options[i],isSelected);
            newOption.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v){
                    Log.e("channel", "option"+options[count]);
                    // Each settings branch saves, shows a toast, then rebuilds its screen so the
                    // new choice is highlighted.
                    if(type==1) {
                        if(count==0){
                            ArtCastSettings.edit().putBoolean("caption", false).commit();
                        }else{
                            ArtCastSettings.edit().putBoolean("caption", true).commit();
                        }
                        Toast.makeText(context, "Caption option set to " + options[count], Toast.LENGTH_SHORT).show();
                        SetCaptionSettingsScreen();
                    }else if(type==2) {
                        // Inverse of the +1 in SetAudioSettingsScreen: option 0 stores -1 and
                        // option 3 stores 2.
                        int selctedsong = count - 1;
                        Log.e("channel", "option" + selctedsong);
                        ArtCastSettings.edit().putInt("music", selctedsong).commit();
                        Toast.makeText(context, "Audio Preference Set to " + options[count], Toast.LENGTH_SHORT).show();
                        SetAudioSettingsScreen();
                    }else if(type==3){
                        // Index to value, the inverse of the chain in
                        // SetImageDurationSettingsScreen; option 7 stores 0.
                        int time = 30000;
                        switch(count) {
                            case 0 : time=30000;
                                break;
                            case 1 : time=60000;
                                break;
                            case 2 : time=300000;
                                break;
                            case 3 : time=600000;
                                break;
                            case 4 : time=1800000;
                                break;
                            case 5 : time=3600000;
                                break;
                            case 6 : time=7200000;
                                break;
                            case 7 : time=0;
                            break;
                        }
                        ArtCastSettings.edit().putInt("time", time).commit();
                        Log.e("channel", "time" + time);
                        Toast.makeText(context, "Image Display Duration Set to " + options[count], Toast.LENGTH_SHORT).show();
                        SetImageDurationSettingsScreen();
                    } else if(type==7){
                        Log.e("artcast",""+ options[count]);
                        selectedPlaylist= options[count];
                        ConfirmArtcastDeletion();
                    }
                }
            });
        }
  }
    /**
     * Asks before removing the artcast named in selectedPlaylist; NO only closes the dialog, while
     * YES removes it and rebuilds the list.
     */
    private void ConfirmArtcastDeletion(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm Deletion");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dataHandler.RemoveArtcast(selectedPlaylist);
                        dialog.dismiss();
                        SetRemoveArtcastAppDisplay();
                    }
                });

        builder.setNegativeButton(
                "NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Tolerates a null scrollContent.
     */
    private void ClearView(){
        if (scrollContent != null && scrollContent.getChildCount() > 0) {
            scrollContent.removeAllViews();
        }
    }
    /**
     * Header text above the option list; an empty string still adds a view, which the frame screen
     * replaces at index 0.
     */
    private void AddTextView(String headerText){
        TextView newView=new TextView(context);
        newView.setText(headerText);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 2, 4, 10);
        params.gravity=Gravity.CENTER;
        newView.setLayoutParams(params);
        newView.setTextColor(Color.parseColor("#FFFFFF"));
        newView.setPadding(10, 10, 10, 10);
        newView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 1);
        scrollContent.addView(newView);
    }
    /**
     * Adds a full-width option button followed by a thin divider, so each button takes two
     * children of scrollContent. getfocus only switches the text to the highlight colour.
     */
    private Button AddButton(String options,Boolean getfocus){
        Button newOption=new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 4, 0, 4);
        params.gravity=Gravity.CENTER;
        newOption.setLayoutParams(params);
        newOption.setTextColor(Color.parseColor("#FFFFFF"));
        newOption.requestFocus();
        newOption.setBackgroundResource(R.drawable.settings_option_btns_bg);
        if(getfocus){
            newOption.setTextColor(Color.parseColor("#0066ff"));
        }
        newOption.setText(options);
        newOption.setAllCaps(false);
        newOption.setPadding(20, 0, 0, 0);
        newOption.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        scrollContent.addView(newOption);
        View divider=new View(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        5);
        lparams.setMargins(50, 0, 50, 0);
        divider.setLayoutParams(lparams);
        divider.setBackgroundColor(Color.parseColor("#404040"));
        scrollContent.addView(divider);
      return newOption;
    }
    /**
     * Loads the frame address list off the main thread and hands it to the frame screen on the
     * main thread.
     */
    protected class PullContentTask extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            Log.e("home","start task channel preex");
        }
        @Override
        protected  ArrayList<String> doInBackground(String... arg0) {
            return doIt(arg0[0]);
        }
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            Log.e("channel","post exe search");
            // On a parse or load error the result is null. framelist then stays as it was, the
            // screen keeps only its title and header, and a toast tells of the error.
            if(result!=null) {
                framelist=result;
                SetFrameSettingsScreen();
                Log.e("channel","post exe search size2"+ result.size());
            }else{
                Toast.makeText(context, "Error Fetching Content ...", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Returns the feed's list, or null when parsing or loading throws.
         */
        private ArrayList<String> doIt(String address){
            Log.e("channel","doit");
            XmlPullFramesFeed framesFeed = new XmlPullFramesFeed();
            try {
                return framesFeed.GetFrameContent();
            } catch (XmlPullParserException e) {
                Log.e("Main", "channel Error parsing content data", e);
            } catch (IOException e) {
                Log.e("Main", "channel Error loading content data", e);
            }
            return null;
        }
    }
    /**
     * Shows a scaled placeholder in SelectedFrame at once, then downloads, decodes and scales the
     * frame off the main thread and swaps it in.
     */
    protected class DlImageTask extends AsyncTask<String, Void, Bitmap> {
        Bitmap temp=null;
        @Override
        protected  void onPreExecute(){
            // Runs on the main thread before the download, so the placeholder appears straight
            // away.
            temp=scaleImage(placeHolder);
            SelectedFrame.setImageBitmap(temp);
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadImage(params[0]);
        }
        @Override
        protected void onPostExecute(Bitmap bmimage) {
            Log.e("channel","set image ");
            // A failed download or decode leaves the placeholder in place.
            if(bmimage!=null) {
                Log.e("channel","set image1 ");
                SelectedFrame.setImageBitmap(bmimage);
            }
        }
        /**
         * Opens a connection to url and decodes the stream, which try-with-resources closes;
         * returns null for a null url, an undecodable stream or an IOException.
         */
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            Log.e("channel","set image1 "+url);
                if (url != null) {
                    try {
                        try (InputStream in = new URL(url).openConnection().getInputStream()) {
                            temp = BitmapFactory.decodeStream(in);
                        }
                        // BitmapFactory returns null for data it cannot decode, and then scaling
                        // is skipped.
                        if(temp!=null) {
                            bitmap = scaleImage(temp);
                        }
                    } catch (IOException e) {
                        Log.e("channel", "Error retrieving image", e);
                    }
                }
            return bitmap;
        }
    }
    /**
     * Fits the bitmap inside a square of scaledWidth dp, keeping its aspect ratio, by using the
     * smaller of the two scale factors; it enlarges small images too. For example, a 600 by 300
     * bitmap at density 2 targets 336 pixels: the factors are 0.56 and 1.12, so 0.56 is used,
     * giving 336 by 168.
     */
    private Bitmap scaleImage(Bitmap bitmap) {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float width = dpToPx(scaledWidth);
        float scaleFactorW = width / bitmapWidth;
        float height = dpToPx(scaledWidth);
        float scaleFactorH = height / bitmapHeight;

        // Scale to the smallest
        float scaleFactor=(scaleFactorW<scaleFactorH)?scaleFactorW:scaleFactorH;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }
    /**
     * Converts dp to pixels, rounded; 168 dp at density 1.5 is 252 pixels.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

}
