/*
 * Runs a text search and opens the matches as one category. Pressing enter in the field hides the
 * keyboard and starts a PullContentTask on the serial executor. The task fetches results through
 * Xmlchannel.getSearchContent on a pool thread, preparing a looper there first and quitting it
 * afterwards. Back on the main thread, it takes the entry keyed by the search term. It then either
 * opens OneCategory with that entry as JSON and the term as title, or shows a toast when the
 * result is null or empty.
 */
package com.tv.artcasttv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tv.artcasttv.data.Xmlchannel;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParserException;

public class Search extends AppCompatActivity {

    /**
     * Read only when a PullContentTask is built, which copies it into term.
     */
    String searchTermString = "";
    EditText	searchTerm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        searchTerm = (EditText) this.findViewById(R.id.searchTerm) ;
        Log.e("search","init");
        searchTerm.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    Search();
                    return true;
                }
                // Returning false lets other keys reach the field, so typing still works.
                return false;
            }
        });


    }

    private void Search() {
        // The term is captured here; each task keeps its own copy for its worker thread and
        // onPostExecute.
        searchTermString = searchTerm.getText().toString();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchTerm.getWindowToken(), 0);
        PullContentTask pullContentTask = new PullContentTask();
        // The serial executor runs tasks one at a time in order, and the All argument reaches doIt
        // as its parameter.
        pullContentTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,"All");
    }

    protected class PullContentTask extends
            AsyncTask<String, Void, LinkedHashMap<String, Xmlchannel.MainChannel>> {

        /**
         * Set on the main thread when the task is created, so later edits to the field do not
         * change it.
         */
        final String term = searchTermString;

        @Override
        protected void onPreExecute() {
            Log.e("home","start task channel preex"+term);
        }

        @Override
        protected LinkedHashMap<String, Xmlchannel.MainChannel> doInBackground(
                String... params) {

            return doIt(params[0]);

        }

        @Override
        protected void onPostExecute(LinkedHashMap<String, Xmlchannel.MainChannel> keyed_contents) {
            Log.e("channel", "post exe");
            if(keyed_contents != null)
            {
                // The result is looked up under the exact term this task captured.
                Xmlchannel.MainChannel mainChannel=keyed_contents.get(term);
                if(mainChannel.GetContentSize()==0)
                {
                    Toast.makeText(Search.this.getApplicationContext(), "No item found", Toast.LENGTH_LONG).show();
                }else{

                    Intent intent=new Intent(Search.this.getApplicationContext(),OneCategory.class);
                    Gson gson = new Gson();
                    String json = gson.toJson(mainChannel);

                    // The term doubles as the category title, so a search for favourites is
                    // treated as that category in OneCategory.onResume.
                    intent.putExtra("Title", term);
                    intent.putExtra("CATEGORY_CONTENT", json);
                    startActivity(intent);
                }

            }else
            {
                Toast.makeText(Search.this.getApplicationContext(), "No item found", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * On a parse or load failure null is returned, which onPostExecute reports as nothing found.
         */
        private LinkedHashMap<String, Xmlchannel.MainChannel> doIt(String cateogryType) {
            Log.e("channel", "doit");

            Xmlchannel xmlchannel =new Xmlchannel();
            // Replaced by the search result, or set to null if the search fails.
            LinkedHashMap<String, Xmlchannel.MainChannel> keyedContent = new LinkedHashMap<String, Xmlchannel.MainChannel>();

            // Pool threads are reused, so a looper may already exist from an earlier search
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            try 
            {
                    keyedContent = xmlchannel.getSearchContent(getApplicationContext(),term);
            } catch (XmlPullParserException e) {
                Log.e("Main", "channel Error parsing content data", e);
                keyedContent = null;
            } catch (IOException e) {
                Log.e("Main", "channel Error loading content data", e);
                keyedContent = null;
            }

            // Both checked failures are caught above, so the looper on this pool thread is quit on
            // those paths as well as on success.
            Looper.myLooper().quit();
            return keyedContent;
        }
    }

}
