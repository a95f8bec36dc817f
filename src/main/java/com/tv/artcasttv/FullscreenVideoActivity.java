package com.tv.artcasttv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Full screen video playback. The customized MediaController finishes the
 * activity when the back key is pressed.
 */
public class FullscreenVideoActivity extends Activity{

	VideoView fsVideo;
	MediaController mediaController;
	ProgressDialog pdia;
	Boolean BackPressed=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_video);
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		fsVideo = (VideoView) findViewById(R.id.fsVideo);
		//get the Intent that started this
		Bundle extras = getIntent().getExtras();
		// add flag to keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The player and the progress dialog are created only inside this block.
		if (extras != null) {
			//retrieve data 
			String url = extras.getString("feedLink");
			String ctitle=extras.getString("title");
			
			Log.e("videoact","FEED"+url);
			mediaController = new MediaController(this);
			mediaController.setAnchorView(fsVideo);
			
			fsVideo.setVideoPath(url);
			// Overrides dispatchKeyEvent so that the back key finishes the activity even while the
			// controller is handling keys. The event is still passed on to the default handling
			// afterwards.
			fsVideo.setMediaController(new MediaController(FullscreenVideoActivity.this){
				@Override
				public boolean dispatchKeyEvent(KeyEvent event){
					if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
						((Activity)getContext()).finish();
					}
					Log.e("videoact","backpressed");
					return super.dispatchKeyEvent(event);
				}
			});
			fsVideo.requestFocus();
			// VideoView begins playback once the media is prepared, so calling start before
			// preparation is allowed.
			fsVideo.start();
			// show loading alert
			Log.e("videoact","Loading please wait");
			// The dialog is cancelable, and cancelling it while it shows also leaves the screen,
			// so backing out during loading exits playback.
			pdia = ProgressDialog.show(FullscreenVideoActivity.this, "Please wait", "Loading "+ctitle+" ...",true,true, new DialogInterface.OnCancelListener(){
	        @Override
	        public void onCancel(DialogInterface p1) {
	        	// cancel() has already dismissed the dialog when this runs
	    		Log.e("fullvideo","cancel progress bar");
	        	finish();
	        }
	      });
			pdia.setCancelable(true);
			pdia.show();
			
		    // Preparation ends the loading state, and looping is off, so playback stops at the
		    // end.
		    fsVideo.setOnPreparedListener(new OnPreparedListener() {
	            // Close the progress bar and play the video
	            public void onPrepared(MediaPlayer mp) {
	            	pdia.dismiss();
	            	mp.setLooping(false);
	            }
	        });
		}
		
	}

	   @Override
	    public void onPause() {
	        super.onPause();
	        // Dismissed on pause so the dialog does not stay attached to a window that is going
	        // away. Without extras no dialog was made.
	        if(pdia != null && pdia.isShowing()){ 
	    			pdia.dismiss(); 
	    	} 
	      }
	   
	   @Override
	   protected void onDestroy(){
		   super.onDestroy();
		  
	   }
	   
		 @Override
		 public void onBackPressed(){
			 super.onBackPressed();
			 // remember that back was pressed
			 BackPressed=true;
			 Log.e("videoActivity","in onbackPressed while viewing video ");
			// Closes the loading dialog, if any, before the activity finishes.
			if(pdia != null && pdia.isShowing()){ 
	    			pdia.dismiss(); 
	    	} 
			finish();
			
		 }	

}
