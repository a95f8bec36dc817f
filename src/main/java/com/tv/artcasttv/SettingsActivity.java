/*
 * Builds a TV settings menu by clearing and refilling one LinearLayout, `scrollContent`, with
 * buttons. Choices are saved in the private "ArtCastSettings" preferences. Each sub-screen is
 * drawn by AddOptions. It sets the title and ties every option button to a type code: 1 caption, 2
 * audio, 3 duration, 7 artcast removal. On a click, the code saves the choice and redraws the same
 * screen, so focus lands on the new selection. The frame screen gets its list from PullContentTask
 * on a background thread, keeps it in `framelist`, and lays it out in ImageGrid rows. The title
 * text is the only record of which screen is showing, and back navigation relies on it.
 */
package com.tv.artcasttv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tv.artcasttv.data.DataHandler;
import com.tv.artcasttv.data.XmlPullFramesFeed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

////////////////////////////////////////////////////////////////////////////////////////
// Settings Activity
////////////////////////////////////////////////////////////////////////////////////////
public class SettingsActivity extends AppCompatActivity {


    LinearLayout scrollContent = null;
    LinearLayout scrollContainer = null;
    Bitmap placeHolder = null;
    /**
     * Cache of frame image URLs, assigned only in PullContentTask.onPostExecute; while empty,
     * opening the frame screen starts a fetch.
     */
    ArrayList<String> framelist = new ArrayList<>();
    private TextView titleTextView;
    int scaledWidth = 168;
    /**
     * Number of frame images per ImageGrid row in SetFrameSettingsScreen.
     */
    int ROW_SIZE = 5;
    private ImageView SelectedFrame;
    private SharedPreferences ArtCastSettings;
    /**
     * Name picked on the artcast removal screen (type 7), read later by the confirmation dialog.
     */
    private String selectedPlaylist = "";
    /**
     * Latest frame fetch, kept so SetSettingsScreen can cancel it.
     */
    private PullContentTask framesTask;
    DataHandler dataHandler;

    Context context;
    /**
     * Replaced with DataHandler.GetPlayList() each time the removal screen is built; the
     * LinkedHashMap keeps key order, which sets the order of the option buttons.
     */
    public static LinkedHashMap<String, ArrayList<String>> CustomPlaylist = new LinkedHashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        scrollContainer = (LinearLayout) findViewById(R.id.scrollContainer);
        scrollContent = (LinearLayout) findViewById(R.id.scrollContent);
        titleTextView = findViewById(R.id.title);
        // Views, toasts and the DataHandler all use the application context, not the activity.
        this.context = getApplicationContext();
        dataHandler = new DataHandler(context);
        ArtCastSettings = context.getSharedPreferences("ArtCastSettings", MODE_PRIVATE);

        SetSettingsScreen();

    }

    /////////////////////////////////////////////////
    // Handle Back Navigation
    /////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Every sub-screen sets a different title, so this title means the main list is showing
        // and back leaves the activity; from any other screen, back rebuilds the main list.
        if (titleTextView.getText().equals(getString(R.string.title_settings)))
            super.onBackPressed();
        else
            SetSettingsScreen();
    }

    /////////////////////////////////////////////////
    // Define Settings Screen Buttons
    /////////////////////////////////////////////////
    private void SetSettingsScreen() {
        // A frame fetch still running belongs to the frame screen being left, so it draws nothing.
        if (framesTask != null) {
            framesTask.cancel(true);
        }
        ClearView();
        titleTextView.setText(getString(R.string.title_settings));

        // Every button here is added with selected false, so the first button asks for focus
        // explicitly below; buttons appear in the order they are added.
        Button caption = AddButton(getString(R.string.title_caption_settings), false);
        caption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("channel", "caption");
                ClearView();
                SetCaptionSettingsScreen();
            }
        });
        caption.requestFocus();

        AddButton(getString(R.string.title_duration_settings), false).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("channel", "duration");
                ClearView();
                SetImageDurationSettingsScreen();
            }
        });

        AddButton(getString(R.string.title_audio_settings), false).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("channel", "audio");
                ClearView();
                SetAudioSettingsScreen();
            }
        });

        AddButton(getString(R.string.title_frame_settings), false).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("channel", "frames");

                // AddOptions with no options draws only the frame title and an empty description;
                // ImageGrid rows are then appended below it, and type 4 has no branch in the click
                // listener.
                String[] frameoptions = new String[]{};
                AddOptions("", getString(R.string.title_frame_settings), frameoptions, 4, 0);
                // The frame list is fetched once per activity instance (again if the screen was
                // left mid-fetch) and reused on later visits.
                if (framelist.size() > 0) {
                    SetFrameSettingsScreen();
                } else getFramesFromServer();
            }
        });

        AddButton(getString(R.string.title_playlist_settings), false).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Playlist and guide screens are text only: with no options, AddOptions shows just
                // the description.
                String[] nooptions = new String[]{};
                AddOptions(getString(R.string.description_playlist_settings_tv), getString(R.string.title_playlist_settings), nooptions, 5, 0);
            }
        });

        AddButton(getString(R.string.title_guide_settings), false).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] nooptions = new String[]{};
                AddOptions(getString(R.string.description_guide_settings_tv), getString(R.string.title_guide_settings), nooptions, 6, 0);
            }
        });

        AddButton(getString(R.string.title_artcasts_settings), false).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetRemoveArtcastAppDisplay();
            }
        });
    }
    ////////////////////////////////////////////////////////////////
    // - GET FRAMES FROM SERVER -
    //    Pull framelist from the server
    ///////////////////////////////////////////////////


    private void getFramesFromServer() {
        // A new task is made on each fetch because an AsyncTask instance can be executed only
        // once; the "" argument reaches doIt as its url.
        framesTask = new PullContentTask();
        framesTask.execute("");
    }

    ///////////////////////////////////////////////////
    // Set frame Settings Screen
    // Allow user to select a frame
    ///////////////////////////////////////////////////
    private void SetFrameSettingsScreen() {
        // The stored "frame" value is a bare file name, rebuilt into a full URL by the same prefix
        // that OnItemSelected strips; the two must change together. With no saved frame, the first
        // fetched frame is highlighted, and framelist.get(0) throws on an empty list.
        String frameurl = null;
        if (ArtCastSettings.getString("frame", null) != null) {
            frameurl = "http://frames.example/frames/" + ArtCastSettings.getString("frame", null);

        } else frameurl = framelist.get(0);

        ArrayList<String> imglist = new ArrayList<>();

        int row = 0;


        for (int added = 0; added < framelist.size(); ) {

            String strResPath = framelist.get(added);

            imglist.add(strResPath);
            added++;
            // Rows are cut every ROW_SIZE images, and the last row holds any remainder. For
            // example, 12 frames give rows of 5, 5 and 2, and row is the 0-based row index
            // passed to populate.
            if ((added % ROW_SIZE == 0) || (added == framelist.size())) {
                // `frameurl` goes to every row so the grid can mark the current frame.
                ImageGrid g = new ImageGrid(SettingsActivity.this, 2, 1, frameurl);
                // The id is the child count before the row is added, so each row's id is its
                // position in scrollContent; the description TextView sits at index 0, so the
                // first row gets id 1.
                int size = scrollContent.getChildCount();
                g.populate(imglist, row);
                g.setId(size);
                scrollContent.addView(g.getOneRow());
                // A fresh list for the next row, since the previous one was handed to populate.
                imglist = new ArrayList<>();
                row++;
                Log.e("channel", "category row " + row);

            }

        }


    }


    private void SetRemoveArtcastAppDisplay() {
        ClearView();
        // The playlist map is re-read on every call, so after a deletion the rebuilt screen no
        // longer lists the removed artcast.
        dataHandler = new DataHandler(context);
        CustomPlaylist = dataHandler.GetPlayList();
        ArrayList<String> playlistnamearr = new ArrayList<>();
        for (Map.Entry<String, ArrayList<String>> category : CustomPlaylist.entrySet()) {
            playlistnamearr.add(category.getKey());
        }
        // Map keys become option labels with type 7, and index 0 is passed as toSelect, so the
        // first artcast button asks for focus.
        String[] playlistnamelist = playlistnamearr.toArray(new String[playlistnamearr.size()]);
        AddOptions(getString(R.string.description_artcasts_settings), getString(R.string.title_artcasts_settings), playlistnamelist, 7, 0);
    }
    ///////////////////////////////////////////////////
    // Set settings based on user selection
    ///////////////////////////////////////////////////


    public void OnItemSelected(String path) {
        String frameUrl;

        if (!path.equals("http://media.example/sandbox/roku/no-frames.png")) {
            frameUrl = path.replace("http://frames.example/frames/", "");
            Toast.makeText(context, "Artwork Frame Set ", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Disabled Artwork Frame", Toast.LENGTH_SHORT).show();
            // Putting null for a SharedPreferences key removes it, so the next frame screen falls
            // back to highlighting the first fetched frame.
            frameUrl = null;

        }
        // commit writes synchronously on the UI thread, so the value is on disk before the method
        // returns.
        ArtCastSettings.edit().putString("frame", frameUrl).commit();


    }

    ///////////////////////////////////////////////////
    // Set Caption Settings Screen
    ///////////////////////////////////////////////////
    private void SetCaptionSettingsScreen() {
        String[] captionoptions = new String[]{"No Captions", "Display Captions"};
        boolean isCaptionOn = ArtCastSettings.getBoolean("caption", false);
        // false maps to option 0 ("No Captions") and true to option 1, matching the order of
        // captionoptions.
        int optionSelected = isCaptionOn == false ? 0 : 1;
        AddOptions(getString(R.string.description_caption_settings), getString(R.string.title_caption_settings), captionoptions, 1, optionSelected);
    }

    ///////////////////////////////////////////////////
    // Set Audio Settings Screen
    ///////////////////////////////////////////////////
    private void SetAudioSettingsScreen() {
        String[] musicoptions = getResources().getStringArray(R.array.musiclist);
        // "music" defaults to -1, meaning no choice is saved; adding 1 turns it into a button
        // index, so -1 selects option 0 and a stored 0 selects option 1. The type 2 branch of
        // AddOptions subtracts the 1 again.
        int musicselected = ArtCastSettings.getInt("music", -1);
        musicselected = musicselected + 1;
        AddOptions(getString(R.string.description_audio_settings), getString(R.string.title_audio_settings), musicoptions, 2, musicselected);
    }


    ///////////////////////////////////////////////////
    // Set Image Duration Settings Screen
    ///////////////////////////////////////////////////
    private void SetImageDurationSettingsScreen() {
        // The duration array must list these eight durations in this order, because both this
        // chain and the type 3 branch map between index and milliseconds by position.
        String[] durationoptions = getResources().getStringArray(R.array.image_duartion);
        // Stored times are milliseconds; for example 300000 (five minutes) selects option 2, 0
        // selects the last option 7, and any value not listed falls back to option 0.
        int timeSelected = ArtCastSettings.getInt("time", 30000);
        int optionSelected = 0;
        if (timeSelected == 30000)
            optionSelected = 0;
        else if (timeSelected == 60000)
            optionSelected = 1;
        else if (timeSelected == 300000)
            optionSelected = 2;
        else if (timeSelected == 600000)
            optionSelected = 3;
        else if (timeSelected == 1800000)
            optionSelected = 4;
        else if (timeSelected == 3600000)
            optionSelected = 5;
        else if (timeSelected == 7200000)
            optionSelected = 6;
        else if (timeSelected == 0)
            optionSelected = 7;


        AddOptions(getString(R.string.description_duration_settings_tv), "Set Painting and Photograph Duration", durationoptions, 3, optionSelected);
    }

    ////////////////////////////////////////////////////
    // Dynamically create settings displays
    ////////////////////////////////////////////////////
    private void AddOptions(String description, String title, String[] options, final int type, int toSelect) {
        ClearView();
        titleTextView.setText(title);
        AddTextView(description);
        Boolean selected = false;
        for (int count = 0; count < options.length; count++) {


            selected = (count == toSelect);

            // A final copy of the loop index, captured by the click listener.
            final int option = count;
            Button btn = AddButton(options[count], selected);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.e("channel", "option" + options[option]);
                    if (type == 1) {
                        String toShow = null;
                        if (option == 0) {
                            ArtCastSettings.edit().putBoolean("caption", false).commit();
                            toShow = "Artwork Captions Set to No Captions";
                        } else {
                            ArtCastSettings.edit().putBoolean("caption", true).commit();
                            toShow = "Artwork Captions Set to Display Captions";
                        }
                        Toast.makeText(context, toShow, Toast.LENGTH_SHORT).show();
                        // Redrawing the screen moves focus to the new choice, because AddOptions
                        // gives focus to the button at toSelect.
                        SetCaptionSettingsScreen();

                    } else if (type == 2) {
                        // Reverses the +1 from SetAudioSettingsScreen: option 0 stores -1 and
                        // option 1 stores 0.
                        int musid = option - 1;
                        Log.e("channel", "option" + musid);

                        ArtCastSettings.edit().putInt("music", musid).commit();

                        Toast.makeText(context, "Audio Preference Set to " + options[option], Toast.LENGTH_SHORT).show();
                        SetAudioSettingsScreen();
                    } else if (type == 3) {

                        // Falls back to 30 seconds if the option index is past the eight known
                        // durations.
                        int timetoset = 30000;
                        if (option == 0) timetoset = 30000;
                        else if (option == 1) timetoset = 60000;
                        else if (option == 2) timetoset = 300000;
                        else if (option == 3) timetoset = 600000;
                        else if (option == 4) timetoset = 1800000;
                        else if (option == 5) timetoset = 3600000;
                        else if (option == 6) timetoset = 7200000;
                        else if (option == 7) timetoset = 0;

                        ArtCastSettings.edit().putInt("time", timetoset).commit();
                        Log.e("channel", "time" + timetoset);
                        Toast.makeText(context, "Image Display Duration Set to " + options[option], Toast.LENGTH_SHORT).show();
                        SetImageDurationSettingsScreen();
                    } else if (type == 7) {
                        // The button label is the playlist map key, which RemoveArtcast receives
                        // as its name.
                        selectedPlaylist=options[option];
                        ConfirmArtcastDeletion();
                    }
                }
            });
        }
    }

    /**
     * Both buttons rebuild the removal list and then call onBackPressed. The title at that moment
     * is the artcasts title, so back returns to the main settings list; either answer ends on the
     * main menu.
     */
    private void ConfirmArtcastDeletion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Deletion");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletes by the name saved in `selectedPlaylist` when its button was
                        // clicked.
                        dataHandler.RemoveArtcast(selectedPlaylist);
                        SetRemoveArtcastAppDisplay();
                        dialog.dismiss();
                        onBackPressed();
                    }
                });


        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SetRemoveArtcastAppDisplay();
                dialogInterface.dismiss();
                onBackPressed();
            }
        });


        builder.create().show();
    }

    /**
     * Drops every child of scrollContent, including ImageGrid rows, so each screen starts empty.
     */
    private void ClearView() {
        Log.e("settings", "remove all views");
        if (scrollContent != null) {
            if (scrollContent.getChildCount() > 0) {
                scrollContent.removeAllViews();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Add text to Screen
    ////////////////////////////////////////////////////////////////////////
    private void AddTextView(String val) {

        // Description text spans the full width, in white 20sp with fixed margins and padding.
        TextView horizonatalLayoutTextView = new TextView(context);
        horizonatalLayoutTextView.setText(val);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp1.setMargins(20, 2, 0, 20);
        horizonatalLayoutTextView.setLayoutParams(llp1);
        horizonatalLayoutTextView.setTextSize(20);
        horizonatalLayoutTextView.setTextColor(Color.parseColor("#FFFFFF"));
        horizonatalLayoutTextView.setPadding(10, 10, 10, 10);
        scrollContent.addView(horizonatalLayoutTextView);

    }

    ////////////////////////////////////////////////////////////////////////
    // Add button to Screen
    ////////////////////////////////////////////////////////////////////////
    private Button AddButton(String val, Boolean selected) {
        Button button = new Button(context);
        // Buttons have a fixed width of 500 pixels and are centred; their height wraps the text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 4, 0, 4);
        layoutParams.gravity = Gravity.CENTER;
        button.setLayoutParams(layoutParams);
        button.setTextColor(Color.parseColor("#FFFFFF"));
        button.setBackgroundResource(R.drawable.settingbtn_background);

        button.setTextSize(20);
        // This colour state list replaces the plain white set above, so the text colour follows
        // the button state.
        button.setTextColor((getResources().getColorStateList(R.color.settings_tv_btn_textcolor)));


        // Only the button for the stored choice asks for focus, so a screen opens with the saved
        // value highlighted.
        if (selected) button.requestFocus();
        button.setText(val);

        button.setAllCaps(false);
        button.setPadding(20, 0, 0, 0);
        button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);


        scrollContent.addView(button);

        return button;

    }

    ///////////////////////////////////////////////////
    // - PULL CONTENT -
    // Task to get frames from the servers
    ///////////////////////////////////////////////////
    protected class PullContentTask extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            Log.e("home", "start task channel preex");

        }

        @Override
        protected ArrayList<String> doInBackground(String... urls) {
            // Only the first argument is passed to doIt.
            return doIt(urls[0]);
        }

        @Override
        protected void onPostExecute(final ArrayList<String> framelist) {

            Log.e("channel", "post exe search");

            // doIt returns null on a parse or load error. The screen then keeps only its title, a
            // toast tells of the error, and the cached list stays empty, so the next visit fetches
            // again.
            if (framelist != null) {
                // The parameter shadows the field, so the field is set through
                // SettingsActivity.this.
                SettingsActivity.this.framelist = framelist;
                SetFrameSettingsScreen();
                Log.e("channel", "post exe search size2" + framelist.size());

            } else {
                Toast.makeText(context, "Error Fetching Content ...", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Returns the parsed frame list, or null after a parse or load error is logged; other
         * exceptions are not caught here.
         */
        private ArrayList<String> doIt(final String url) {
            Log.e("channel", "doit");
            XmlPullFramesFeed xmlPullFramesFeed = new XmlPullFramesFeed();
            try {
                return xmlPullFramesFeed.GetFrameContent();

            } catch (XmlPullParserException e) {
                Log.e("Main", "channel Error parsing content data", e);
            } catch (IOException e) {
                Log.e("Main", "channel Error loading content data", e);
            }
            return null;
        }
    }
}
