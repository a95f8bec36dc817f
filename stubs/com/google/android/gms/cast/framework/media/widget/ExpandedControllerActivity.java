// Stand-in for the Google Cast framework (receiver device): the expanded controls screen, showing the
// URL of the media loaded on the receiver.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class ExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView url = new TextView(this);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (session != null) {
            MediaInfo info = session.getRemoteMediaClient().getMediaInfo();
            if (info != null) {
                url.setText(info.getContentId());
            }
        }
        setContentView(url);
    }
}
