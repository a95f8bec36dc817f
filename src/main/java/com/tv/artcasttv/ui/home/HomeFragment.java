/*
 * Builds the home screen as a vertical stack of rows from a map of channel sections. onCreateView
 * inflates the layout, shrinks the hanger image to 40 dp on non-tab devices, keeps a reference to
 * ArtcastHome.ArtCastContent and the current instance, then calls UpdateHomeView to add one row
 * per section to scrollContent. Rows are added in a fixed order, and sections that must always
 * hold a place get a zero-size placeholder when empty. When a channel item is picked,
 * OnItemSelected passes it to the listener set through setHomeFragmentInteractionListener.
 */
package com.tv.artcasttv.ui.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tv.artcasttv.ArtcastHome;
import com.tv.artcasttv.R;
import com.tv.artcasttv.data.Xmlchannel;

import java.util.LinkedHashMap;

public class HomeFragment extends Fragment {
    private static final String ART_CAST_CONTENT_KEY = "ART_CAST_CONTENT_KEY";

    /**
     * UpdateHomeView never reads this static map; it reads ArtCastContentList. Only
     * updateArtCastContent writes this one.
     */
    public static LinkedHashMap<String, Xmlchannel.MainChannel> ArtCastContent = new LinkedHashMap<>();
    private LinkedHashMap<String, Xmlchannel.MainChannel> ArtCastContentList;
    OnHomeFragmentInteractionListener callback;
    /**
     * Set in onCreateView and handed out by getInstance, so it stays null until a view has been
     * created at least once.
     */
    private static HomeFragment instance;

    public interface OnHomeFragmentInteractionListener {
        public void SwitchToOnHomeItemSelected(Xmlchannel.ChannelItem show);
    }

    public void setHomeFragmentInteractionListener(OnHomeFragmentInteractionListener c) {
        this.callback = c;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    View nextFocus = null;
    Handler focushandler = new Handler();
    /**
     * Posted through focushandler to retry setFocus one second later while no focus target has
     * been found.
     */
    Runnable rsetFocus = new Runnable() {
        @Override
        public void run() {
            setFocus();
        }
    };
    Activity activity = getActivity();

    public HomeFragment() {
        // Required empty public constructor

    }

    /**
     * Both stay null until onCreateView runs. Every Add method and setFocus needs scrollContent to
     * be set.
     */
    LinearLayout scrollContent = null;
    LinearLayout scrollContainer = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.e("channel", "homefragmentinit");
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        scrollContainer = (LinearLayout) view.findViewById(R.id.scrollContainer);
        scrollContent = (LinearLayout) view.findViewById(R.id.scrollContent);

        ImageView hangerImage = (ImageView) view.findViewById(R.id.hanger_image);
        LinearLayout hangerImageLayout;
        if (ArtcastHome.IsTab) {
            hangerImage.setImageResource(R.drawable.hanger_image_tab);
        } else {
            hangerImageLayout = (LinearLayout)view.findViewById(R.id.hanger_image_layout);
            int dps = 40;
            // Converts 40 dp to pixels, and adding 0.5 rounds to the nearest pixel. At a density
            // of 2.0, 40 * 2.0 + 0.5 = 80.5, which truncates to 80 px.
            final float scale = getContext().getResources().getDisplayMetrics().density;
            int pixels = (int) (dps * scale + 0.5f);
            // The same params object goes to the wrapper layout and the image, so both span the
            // full width at that height.
            LinearLayout.LayoutParams lppp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixels);
            hangerImageLayout.setLayoutParams(lppp);
            hangerImage.setLayoutParams(lppp);
        }

        // Keeps a reference to the shared map rather than a copy, and it must be assigned before
        // UpdateHomeView reads it.
        ArtCastContentList = ArtcastHome.ArtCastContent;
        instance = this;
        UpdateHomeView();
        return view;
    }

    /**
     * Expects all six keys to be present, because each lookup is dereferenced without a null
     * check. The row counter only advances for sections that add a real row. For example, if
     * Carousel is empty, Category becomes row 1.
     */
    private void UpdateHomeView() {
        if (ArtCastContentList != null) {
            Log.e("channel", "load content in fragemnt not null" + ArtCastContentList.size());
            if (ArtCastContentList.size() > 0) {
                Log.e("channel", "load content in fragemnt");
                // Row position of the next added channel; only rows that are actually added count
                int row = 1;
                // Add the Carousel
                Xmlchannel.MainChannel cs = ArtCastContentList.get("Carousel");
                if (cs.GetContentSize() > 0) {
                    AddViewToScroll(cs, row);
                    row++;
                    Log.e("channel", "load content in fragemnt Carousel");
                }

                // Add all Categories
                cs = ArtCastContentList.get("Category");
                if (cs.GetContentSize() > 0) {
                    AddViewToScroll(cs, row);
                    row++;
                    Log.e("channel", "load content in fragemnt Category");
                }

                // Add Featured
                cs = ArtCastContentList.get("Featured");
                if (cs.GetContentSize() > 0) {
                    AddViewToScroll(cs, row);
                    row++;
                    Log.e("channel", "load content in fragemnt Featured");
                }

                // Add Favorites
                cs = ArtCastContentList.get("Favorites");
                // Favorites, Recently Watched and My Artcasts add a placeholder when empty,
                // without advancing the row counter. So with Carousel, Category and Featured
                // filled and Favorites empty, Recently Watched still gets row 4.
                if (cs.GetContentSize() > 0) {
                    AddViewToScroll(cs, row);
                    row++;
                } else {
                    AddEmptyView();
                }

                // Add All Recent
                cs = ArtCastContentList.get("Recently Watched");
                if (cs.GetContentSize() > 0) {
                    AddViewToScroll(cs, row);
                    row++;
                } else {
                    AddEmptyView();
                }

                // Add My Artcasts
                cs = ArtCastContentList.get("My Artcasts");
                if (cs.GetContentSize() > 0) {
                    AddViewToScroll(cs, row);
                } else {
                    AddEmptyView();
                }
            }
        }
    }

    /**
     * Adds an invisible 0x0 row. Its id is the child count taken before it is added, which makes
     * the id equal to the index the row takes.
     */
    private int AddEmptyView() {
        LinearLayout row = new LinearLayout(getActivity().getApplicationContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        row.setOrientation(LinearLayout.VERTICAL);
        int viewID = scrollContent.getChildCount();
        row.setId(viewID);
        scrollContent.addView(row);
        return viewID;
    }

    /**
     * Adds a full-width, transparent "Add Playlists" button. The margins and padding are raw pixel
     * values, not dp. Like the other rows, its id is the index it takes in scrollContent.
     */
    private int AddDefault(){
        Button add = new Button(getActivity().getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 4, 0, 4);
        params.gravity = Gravity.LEFT;
        add.setLayoutParams(params);
        // Set the View's Attributes
        add.setTextColor(Color.parseColor("#FFFFFF"));
        add.setBackgroundColor(Color.TRANSPARENT);
        add.setText("Add Playlists");
        add.setAllCaps(false);
        add.setPadding(20, 0 , 0, 0);
        add.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Add the View to the Container
        int viewID = scrollContent.getChildCount();
        add.setId(viewID);
        scrollContent.addView(add);
        return viewID;
    }
    // Dynamically add views to the ScrollBar Layour(s)
    private int AddViewToScroll(Xmlchannel.MainChannel cs, int row) {
        // Built from the application context, not the activity. populate needs the section and its
        // 1-based row number before getOneRow supplies the view to insert.
        Channels newView = new Channels(getActivity().getApplicationContext(), 1);
        int viewID = scrollContent.getChildCount();
        newView.populate(cs, row);
        // viewID is read before insertion, so it matches the position the row takes in
        // scrollContent.
        newView.setId(viewID);                        // We set the id here, to keep track
        scrollContent.addView(newView.getOneRow());
        return viewID;
    }

    /**
     * Only swaps the static map and shows a toast. The rows already on screen are not rebuilt.
     */
    public void updateArtCastContent(LinkedHashMap<String, Xmlchannel.MainChannel> AC) {
        ArtCastContent = AC;
        Log.e("channel", "load content in fragemnt");
        Toast.makeText(getActivity(), "post.....", Toast.LENGTH_LONG).show();
    }


    public static HomeFragment getInstance() {
        return instance;
    }

    /**
     * Requires the listener to be set first, because callback is called without a null check.
     */
    public void OnItemSelected(Xmlchannel.ChannelItem show) {
        Log.e("channel", "OnItemSelected : " + show.title);
        callback.SwitchToOnHomeItemSelected(show);
    }


    /**
     * Walks the rows from last to first and requests focus on each match. The last request, from
     * the lowest-index match, wins. For a Channels row, the target is the first item of the strip
     * found at child 1, then the HorizontalScrollView, then its inner LinearLayout. Each child
     * checked while nothing has matched yet posts another retry one second later.
     */
    private void setFocus() {
        for (int i = scrollContent.getChildCount() - 1; i >= 0; i--) {
            Log.e("artcast", "set focust for row" + i);
            if (scrollContent.getChildAt(i) instanceof ImageButton) {
                Log.e("artcast", "set focust for search" + i);
                nextFocus = scrollContent.getChildAt(i);
            } else if (scrollContent.getChildAt(i) instanceof Button) {
                Log.e("artcast", "set focust for settings" + i);
                nextFocus = scrollContent.getChildAt(i);
            } else if (scrollContent.getChildAt(i) instanceof Channels) {
                Channels cs = (Channels) scrollContent.getChildAt(i);
                if (cs != null) {
                    LinearLayout ls = (LinearLayout) cs.getChildAt(1);
                    Log.e("artcast", "set focus home cs child" + cs.getChildCount());
                    if (ls != null) {
                        HorizontalScrollView hs = (HorizontalScrollView) ls.getChildAt(0);
                        if (hs != null) {
                            LinearLayout ll = (LinearLayout) hs.getChildAt(0);
                            if (ll != null) {
                                nextFocus = ll.getChildAt(0);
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
    }

    /**
     * Assumes the first row in scrollContent is a Channels view, because it casts without a check.
     * The container is then set to fill its parent in both directions, and the logged height is
     * three times that first row's height.
     */
    private void setScrollSize() {
        Channels cs = (Channels) scrollContent.getChildAt(0);

        Log.i("Main", "baz height: " + cs.getHeight() * 3);
        scrollContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

}
