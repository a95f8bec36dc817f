package com.tv.artcasttv.ui.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.tv.artcasttv.R;
import com.tv.artcasttv.data.Xmlchannel;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Search screen that runs the typed term through a background task and hands the group found under
 * that term to the listener.
 */
public class SearchFragment extends Fragment {
    EditText searchTerm;
    Button Search;
    OnSearchFragmentInteractionListener callback = null;

    String searchTermString = "";
    public interface OnSearchFragmentInteractionListener {
        public void onSearchResult(Xmlchannel.MainChannel cs);
    }

    public void setSearchFragmentInteractionListener(OnSearchFragmentInteractionListener c) {
        this.callback = c;
    }
    public SearchFragment() {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        searchTerm = (EditText)view.findViewById(R.id.searchTerm);
        Search = (Button)view.findViewById(R.id.search);
        Search.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("channel", "search");
                        searchTermString = searchTerm.getText().toString();
                        if (searchTermString != null) {
                            // Only the empty string is skipped; a term of spaces is still
                            // searched.
                            if (!searchTermString.matches("")) {
                                PullContentTask pct = new PullContentTask();
                                // The serial executor runs searches one at a time in click order.
                                // The "All" argument is not used: each task keeps the term and
                                // context it was created with, so a later click or leaving the
                                // screen does not change them for tasks still queued.
                                pct.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "All");
                            }
                        }

                    }
                });
        return view;
    }

    protected class PullContentTask extends AsyncTask<String, Void, LinkedHashMap<String, Xmlchannel.MainChannel>> {
        final String term = searchTermString;
        final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            Log.e("home", "start task channel preex" + term);

        }
        @Override
        protected LinkedHashMap<String, Xmlchannel.MainChannel> doInBackground(String... params) {
            return doIt(params[0]);
        }
        // used to show the results of your task
        @Override
        protected void onPostExecute(LinkedHashMap<String, Xmlchannel.MainChannel> arg) {
            Log.e("channel", "post exe search");
            if (arg != null) {
                // The result map holds an entry under the exact term; a failed search gives null.
                Xmlchannel.MainChannel s = arg.get(term);

                Log.e("channel", "post exe search size2" + s.GetContentSize());
                // With no listener the result is dropped.
                if (callback != null) {
                    Log.e("channel", "post exe search size2" + s.GetContentSize());
                    callback.onSearchResult(s);
                }


            }
        }
        // this method is used by doInBackground
        //  to perform actual work
        private LinkedHashMap<String, Xmlchannel.MainChannel> doIt(String searchT) {
            Log.e("channel" ,"doit");
            Xmlchannel xml_c = new Xmlchannel();
            LinkedHashMap<String, Xmlchannel.MainChannel> returnContent  = new LinkedHashMap<String, Xmlchannel.MainChannel>();

            try
            {
                // This runs off the main thread, with the context taken when the task was made.
                returnContent = xml_c.getSearchContent(context, term);
            }
            catch(XmlPullParserException e) {
                // Parse and load errors are logged, and null is returned, so no result is shown.
                Log.e("Main", "channel Error parsing content data", e);
                returnContent = null;
            }
            catch(IOException e) {
                Log.e("Main", "channel Error loading content data", e);
                returnContent = null;
            }
            return returnContent;
        }
    }
}
