package com.tv.artcasttv;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Cast controls screen; ArtcastHome opens it on the first status update of a cast video.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
