/*
 * Shows a full-screen slideshow of artwork images with an optional frame, timed captions and
 * background music. The images come either from a slide feed URL parsed in the background or from
 * a saved playlist of image names. onCreate picks the phone or TV layout, reads timing, caption,
 * music and frame settings from the ArtCastSettings preferences, fills the parallel slideImages
 * and slidedescriptions lists, and starts the show three seconds later through grabImages.
 * setCurrImage chains Runnables on handler so that DlOneImageTask loads each slide timeOut
 * milliseconds after the previous one, and the show wraps to the first slide after the last;
 * downloaded bitmaps are cached as PNG files in the app's files directory, which is wiped on back.
 * Swipes or D-pad keys move between slides and open a menu that adds the current image to, or
 * removes it from, a saved playlist through DataHandler, while the music feed is handed as JSON to
 * MediaPlayerService, which is paused and resumed with the activity.
 */
package com.tv.artcasttv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tv.artcasttv.data.DataHandler;
import com.tv.artcasttv.data.OnSwipeTouchListener;
import com.tv.artcasttv.data.XmlPullMusicFeed;
import com.tv.artcasttv.data.XmlPullSlides;
import com.tv.artcasttv.data.XmlPullSlides.SlideItem;
import com.tv.artcasttv.data.XmlPullSlides.SlideShow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FullscreenSlideShowActivity extends Activity{
      ImageButton fsSlideShow;
      ImageButton fsSlideShowframe;
      LinearLayout captionbg;
      LinearLayout playlist;
      LinearLayout addnew;
      View SlideshowLayout;
 
      List<String> slideImages;
      LinearLayout scrollContent;
      /**
       * Saved playlists keyed by name, each a list of image names; the map is static and is
       * reloaded from DataHandler.GetPlayList before each use.
       */
      public static LinkedHashMap<String,ArrayList<String>> CustomPlaylist = new LinkedHashMap<String,ArrayList<String>>();
  
      EditText playlistname;
      TextView subtitle;
      TextView caption;
      /**
       * Key into the music feed map, read from the "music" preference; -1 means no music, so no
       * feed is pulled and no service is started.
       */
      Integer musicType = -1;
      LinkedHashMap<Integer, LinkedHashMap<Integer, String>> music=null;
      Handler mhandler=new Handler();
      /**
       * Drives slide timing; grabImages(int), onClickSlide and onBackPressed clear all its
       * callbacks to stop or restart the chain of slide runnables.
       */
      Handler handler = new Handler();
      Handler handler2 = new Handler();
      /**
       * captionHandler posts the caption's appearance and captionResetHandler its removal;
       * DlOneImageTask.onPostExecute cancels both whenever a new image arrives.
       */
      Handler captionHandler = new Handler();
      Handler captionResetHandler = new Handler();
      MediaPlayer mPlayer; 
     DataHandler dataHandler;
     Context classContext;
     Runnable setCaptions = new Runnable() {
          @Override
          public void run() {
        	  setCaptionFor20Seconds();
          }
      };
      
      Runnable reSetCaptions = new Runnable() {
          @Override
          public void run() {
        	   resetCaptions();
          }
      };
    /**
     * Loading dialog shown from onCreate until the first slide image arrives or the feed yields no
     * slide show.
     */
    ProgressDialog pdia=null; 
    SharedPreferences ArtCastSettings;
    /**
     * Index of the slide last scheduled for display; swipes, D-pad keys and the playlist menu act
     * on this slide.
     */
    int currentPic;
    int currTimer =0;
    /**
     * Delay between slides in milliseconds, overwritten from the "time" preference; 0 switches
     * setCurrImage to loading one image with no timer.
     */
    int timeOut= 30*1000;	//thirty seconds
    /**
     * Delay for the next post to handler: grabImages sets it to 0 so a restart shows its slide at
     * once, and setCurrImage sets it back to timeOut after posting.
     */
    int localTimeout= 30*1000;	//thirty seconds
    String title=null;
    Runnable nextPic;
    /**
     * Free-space floor in KB; storeBitmap writes nothing when available space is at or below it.
     */
    int maxSlideSize=1000; 	//KB
    /**
     * Description of the slide being loaded, read by DlOneImageTask.onPostExecute; the
     * single-space value counts as no caption.
     */
    String captiontext=" ";
    String imageUrl="";
    Boolean makeCallFromMakeSlides=false;
    Boolean BackPressed=false;
    /**
     * True while a DlOneImageTask runs; during that time grabImages(int) does nothing, so a swipe,
     * a key or the wrap to the first slide has no effect until the load ends.
     */
    Boolean ImageTaskFlag=false;
    Boolean captionvalue=false;
    /**
     * Names of images already written to the files directory; a name's position in this list is
     * the index retrieveBitmap reads.
     */
    List<String> slideBitmaps;
    List<String> slidedescriptions;
    /**
     * Frame image name from preferences; when present it is turned into a full URL and the slide
     * is shown in the smaller inset view.
     */
    String frame=null;
	/**
	 * Sizes in dp, multiplied by screen density before use as pixel padding; the unsuffixed pair
	 * pads the inset image view and the CAPTION pairs pad the caption, with TV or tablet values
	 * replacing the default frame values.
	 */
	int MDPI_FRAME_H = 15;
	int MDPI_FRAME_W = 25;
	int MDPI_FRAME_H_CAPTION = 18;
	int MDPI_FRAME_W_CAPTION = 45;
	int MDPI_FRAME_H_TV_CAPTION = 36;
	int MDPI_FRAME_W_TV_CAPTION = 60;
	int MDPI_FRAME_H_TAB_CAPTION = 38;
	int MDPI_FRAME_W_TAB_CAPTION = 70;
	int MDPI_H_CAPTION = 3;
	int MDPI_W_CAPTION = 3;
	int APP_MODE = 1;	//1 for phone/tablet //2 for tv
	ImageButton smallfsSlideShow;
      @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // TV mode selects the TV layout, D-pad key handling, the TV caption padding and a Cancel
        // button in the playlist menu.
        UiModeManager uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION){
			APP_MODE =2;
		}
        if(APP_MODE==1)
        setContentView(R.layout.activity_fullscreen_slide_show);
        else
        setContentView(R.layout.activity_fullscreen_slide_show_tv);
      	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        classContext= this;
        scrollContent = (LinearLayout) findViewById(R.id.scrollContent);
        playlist = (LinearLayout) findViewById(R.id.playlist);
        addnew = (LinearLayout) findViewById(R.id.addnew);
        fsSlideShowframe = (ImageButton) findViewById(R.id.fsSlideShowframe);
        SlideshowLayout = findViewById(R.id.slideshow_view);
        playlistname = (EditText) findViewById(R.id.playlistname);
        subtitle = (TextView) findViewById(R.id.title);
        captionbg = (LinearLayout) findViewById(R.id.captionbg);
    	caption = (TextView) findViewById(R.id.caption);
    	smallfsSlideShow   = (ImageButton) findViewById(R.id.smallfsSlideShow);
    	DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen diagonal in inches from pixels over dpi on each axis; e.g. 1280 by 800 pixels at
        // 160 dpi gives 8 by 5 inches, about 9.4 inches, which takes the tablet caption values at
        // 6.5 or more.
        float heightInch=metrics.heightPixels/metrics.ydpi;
        float widthInch=metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt((widthInch*widthInch)+(heightInch*heightInch));
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION){
        	MDPI_FRAME_W_CAPTION=MDPI_FRAME_W_TV_CAPTION;
       	 MDPI_FRAME_H_CAPTION=MDPI_FRAME_H_TV_CAPTION;
        }else{
        	 if (diagonalInches>=6.5){
        	        	  MDPI_FRAME_W_CAPTION=MDPI_FRAME_W_TAB_CAPTION;
        	        	  MDPI_FRAME_H_CAPTION=MDPI_FRAME_H_TAB_CAPTION; 
        	        	 }
        	 }
        	
        //Finding out density to use proper size for dif device
    	float scaleSize=metrics.density;
		 // Inset padding: at density 2.0, 25 dp by 15 dp become 50 and 30 pixels.
		 int width=(int) Math.ceil(MDPI_FRAME_W*scaleSize);
		 int height=(int) Math.ceil(MDPI_FRAME_H*scaleSize);
		 smallfsSlideShow.setPadding(width,height,width,height);
		 // Without a frame the caption gets 3 dp of left and bottom padding, e.g. ceil(3 × 1.5) =
		 // 5 pixels at density 1.5.
		 int captionwidth=(int) Math.ceil(MDPI_W_CAPTION*scaleSize);
		 int	captionheight=(int) Math.ceil(MDPI_H_CAPTION*scaleSize);
	     dataHandler = new DataHandler(this.getApplicationContext());
	    ArtCastSettings = classContext.getSharedPreferences("ArtCastSettings",Context.MODE_PRIVATE); //File created to store artcast settings
	     timeOut = ArtCastSettings.getInt("time", 30000);
	     captionvalue =ArtCastSettings.getBoolean("caption", false);
	     musicType = ArtCastSettings.getInt("music",-1);
	     frame =ArtCastSettings.getString("frame",null);
	     Log.e("channel", "shared"+timeOut+",,"+captionvalue+","+frame+",DEN:"+scaleSize);
	     // With a frame, slides go to the padded inset view while the frame image downloads into
	     // fsSlideShowframe, and the caption padding grows, e.g. the tablet's 70 dp by 38 dp
	     // become 105 and 57 pixels at density 1.5.
	     if(frame!=null){
	  			Log.e("slideshow","load frame");
	  			  captionwidth=(int) Math.ceil(MDPI_FRAME_W_CAPTION*scaleSize);
     	    	 captionheight=(int) Math.ceil(MDPI_FRAME_H_CAPTION*scaleSize);
     	    	  fsSlideShow =  (ImageButton) findViewById(R.id.smallfsSlideShow);
	  			fsSlideShowframe.setVisibility(View.VISIBLE);
	  			frame="http://media-host.example/frames/"+frame;
	  			getImage(frame);
		 }else{
		 fsSlideShow =  (ImageButton) findViewById(R.id.fsSlideShow);
		 }
			 caption.setPadding(captionwidth, 0, 0, captionheight);
		if(musicType!=-1){
		mPlayer = new MediaPlayer();	  }
		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		slideImages = new ArrayList<String>();
		slideBitmaps = new ArrayList<String> ();
		slidedescriptions= new ArrayList<String>();
		captionbg.setVisibility(View.GONE);
		caption.setVisibility(View.GONE);
		// Extras carry showLink (a feed URL or the word playlist), title (the playlist name and
		// dialog text) and DarkCaption ("1" for black caption text); without extras nothing is
		// loaded and no input handlers are set.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			final Runnable r = new Runnable(){

			    public void run(){
			    }
			};
			mhandler.postDelayed(r, 8000);
			final String showLink = extras.getString("showLink");
			title = extras.getString("title");
			if(extras.getString("DarkCaption").equals("1")){
				caption.setTextColor(Color.parseColor("#000000"));
			}
			pdia=ProgressDialog.show(classContext, "Please wait ...","Loading "+title + "  ...", true);
			
			Log.e("channel", "showLink : "+ showLink);
			// A saved playlist is read at once on the main thread, while a feed is fetched and
			// parsed off the main thread by PullSlidesTask.
			if(showLink.equals("playlist")){
				Log.e("channel", "title : "+ title);
				makeSlidesFromMemory();
			}else{
				new PullSlidesTask().execute(showLink);
			}
			// The show starts three seconds after creation; if the feed is still loading then,
			// grabImages only leaves makeCallFromMakeSlides set for makeSlides to act on.
			Runnable r1 = new Runnable(){
			    public void run(){
			    	grabImages();

			    }
			};
			handler.postDelayed(r1, 3000);
			
			//KEY EVENT KEY LISTENER
			if(APP_MODE==2)
				setupKeyEventListener();
			else
				setupSwipeSkip(fsSlideShowframe);
			
		}

    }
    /**
     * Touch navigation on the frame view: swiping right steps back one slide, left steps forward,
     * and up opens the playlist menu; grabImages(int) wraps the step, so a right swipe from slide
     * 0 goes to the last slide.
     */
    private void setupSwipeSkip(View slideshowLayout) {
    	slideshowLayout.setOnTouchListener(new OnSwipeTouchListener(FullscreenSlideShowActivity.this) {
        	@Override
            public void onSwipeRight() {
        	super.onSwipeRight();
        	Toast.makeText(getApplicationContext(), "Next Artwork", Toast.LENGTH_SHORT).show();
        	int nextSlide = currentPic -1;
      	    grabImages(nextSlide);
             }
      	   @Override
            public void onSwipeLeft() {
            	super.onSwipeLeft();
            	Toast.makeText(getApplicationContext(), "Next Artwork", Toast.LENGTH_SHORT).show();
            	int nextSlide= currentPic+1;
            	grabImages(nextSlide);
             }
        	   @Override
               public void onSwipeTop() {
               	super.onSwipeTop();
               	onClickSlide();
               	
                }
        });
		
	}
	/**
	 * TV remote handling: Enter in the name field saves a new playlist, and on the frame view
	 * D-pad right and left step through slides while center or Enter opens the playlist menu.
	 * Returning true consumes the key; any other key falls through.
	 */
	private void setupKeyEventListener() {
    	playlistname.setOnKeyListener(new View.OnKeyListener() {
    	    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	        if(event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					SaveNewGallery();
					return true;
				}
				}
    	        return false;
    	        }
    	});
		fsSlideShow.setBackgroundColor(Color.TRANSPARENT);
		fsSlideShowframe.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						Toast.makeText(getApplicationContext(),"Loading...", Toast.LENGTH_SHORT).show();
						int nextSlide = currentPic + 1;
						grabImages(nextSlide);
						Log.e("KeYEVENT", "right");
						 return true;

					case KeyEvent.KEYCODE_DPAD_LEFT:
						Toast.makeText(getApplicationContext(),"Loading.....",Toast.LENGTH_SHORT).show();
						int nextSlide2 = currentPic - 1;
						grabImages(nextSlide2);
						Log.e("KeYEVENT", "left");
						return true;
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						Log.e("KeYEVENT", "ok enter");
						onClickSlide();
						return true;
					}
				}
				return false; // Do not consume the event
			}
		});
	}
	/**
	 * Pause and resume act only on the music service, and only once it has connected; the slide
	 * timer is stopped separately through handler.
	 */
	private void pauseSlideShow(){
		if (mBoundService != null){
		Log.e("channel", "onback");
		mBoundService.onPause();
		}
	}
	private void resumeSlideShow(){
		if (mBoundService != null)
			mBoundService.onResume();
		}
	/**
	 * Set when the service connects after PullMusicContent binds it, cleared on disconnect.
	 */
	private MediaPlayerService mBoundService;
	/**
	 * Set only by doBindService; onStop and doUnbindService unbind only when it is true.
	 */
	private Boolean mIsBound = false;
	@Override
	 protected void onStop()
	 {
	   super.onStop();
	   if (mIsBound) {
		unbindService(mConnection);
		mIsBound = false;
	}
	 }
	@Override
    protected void onPause(){
        super.onPause();
        Log.e("channel", "onback-pause");
        pauseSlideShow();
    }
	@Override	
	protected void onResume(){
		super.onResume();
		Log.e("channel", "onresume");
		resumeSlideShow();
    }
	/*
	 * method is used to stop music
	 * which is playing in app
	 * 
	 */
	
	private void StopMediaPlayerService() {
		stopService(new Intent(getApplicationContext(), MediaPlayerService.class));
	}
	
	@Override
    protected void onDestroy(){
		// Closes a loading dialog that is still open and releases the player created when music is
		// enabled.
		super.onDestroy();
		doUnbindService();
		dismissProgressDialog();
		if(mPlayer!=null){
			mPlayer.release();
		}
    }
	
    /**
     * Leaving the show stops the music service, deletes every file in the app's files directory
     * including cached slides, and drops pending slide and startup callbacks so no further load is
     * scheduled after finish.
     */
    @Override
    public void onBackPressed(){
      super.onBackPressed();
      StopMediaPlayerService();
      BackPressed=true;
      Log.e("channel","onback");
      clearFileCache();
      handler.removeCallbacksAndMessages(null);
      mhandler.removeCallbacksAndMessages(null);
      finish();
    }
    
    
    /**
     * Copies each feed item's link and description into the two parallel lists, so index i of both
     * describes slide i. It starts the show itself only if grabImages already ran on empty lists,
     * and pulls the music feed when a music type is set.
     */
    private void makeSlides(SlideShow slideShow) {
    	// A feed that could not be loaded or parsed gives no slides; only the dialog is closed.
    	if(slideShow==null){
    		dismissProgressDialog();
    		return;
    	}
            for (SlideItem item : slideShow.items) {
            	slideImages.add(item.link);
            	slidedescriptions.add(item.description);
            
            }
            
            if(makeCallFromMakeSlides){
            	grabImages(); 
            }
            
            
            if(musicType!=-1){
            	Log.e("channel", "makeSlides :"+ musicType);
            	new PullMusicContent().execute("");
            	
            }
    }
    
    
    
    //Builds the slides from a saved playlist instead of a feed
    private void makeSlidesFromMemory(){
            // Playlist entries are bare image names, so each is prefixed with the large-image base
            // URL and paired with an empty description; an unknown title adds no slides and
            // returns before any music is pulled.
            CustomPlaylist=DataHandler.GetPlayList();
            ArrayList<String>slideShow = CustomPlaylist.get(title);
            Log.e("channel", "makeSlides :"+ slideShow);
            if(slideShow==null){
            	return;
            }
            
            for (int index =0; index<slideShow.size(); index ++) {
            	 slideImages.add("http://media-host.example/large/" + slideShow.get(index));
            	 slidedescriptions.add("");
            }
            
                    	if(makeCallFromMakeSlides){
                    		grabImages(); 
                    	}
                    	
                if(musicType!=-1){
                	Log.e("channel", "makeSlides :"+ musicType);
                	new PullMusicContent().execute("");
                	
                }
    	
    }
    
    
    
   
    
    private void grabImages(){
    	// The flag covers a feed that arrives after the 3-second start timer. setCurrImage does
    	// nothing while the lists are empty, so the flag stays true, and makeSlides or
    	// makeSlidesFromMemory then starts the show. setCurrImage clears it once slides exist.
    	makeCallFromMakeSlides = true;
    	currTimer =0;
    	localTimeout= 0;
    	Log.e("fullinfo", "In grab images1.");
    	Log.e("fullinfo", "In grab images2,slide image list size"+ slideImages.size());
    	// Restarts at slide 0, and since localTimeout is 0 that slide is posted with no delay.
    	currentPic = 0; 
    	setCurrImage(currentPic);
    }
    /**
     * Jumps to slideNumber, wrapping values outside the list: with 5 slides, -1 becomes 4 and 5
     * becomes 0. Clearing handler first cancels any pending next-slide and wrap runnables, so only
     * the chain started here runs.
     */
    private void grabImages(int slideNumber){
    	if(!ImageTaskFlag){
    	handler.removeCallbacksAndMessages(null);
    	currTimer =0;
    	if(slideNumber<0){
    		slideNumber=slideImages.size()-1;
    	}else if(slideNumber>slideImages.size()-1){
    		slideNumber=0;
    	}
    	localTimeout= 0;
    	currentPic = slideNumber;
    	setCurrImage(currentPic);
    	 }
    	
    	
    }
    
    /**
     * Once pdia is null or no longer showing, further calls do nothing.
     */
    private void dismissProgressDialog(){
    	 /*Dismiss progress dialog  */
        if( pdia != null && pdia.isShowing() ){
        	pdia.dismiss();
        	pdia  = null;
        }
    }
    
    
    
    /**
     * Posts a runnable for slide index after localTimeout, then sets localTimeout to timeOut. When
     * it runs, it starts the download and sets the caption for index, and for a slide before the
     * last it recurses to post index+1 one timeOut later. E.g. with 3 slides and timeOut 30000,
     * slides 0, 1 and 2 load 0, 30 and 60 seconds after grabImages. Empty lists schedule nothing.
     */
    private void setCurrImage(final int index){   
    	
    	if(slideImages.size()>0 && slidedescriptions.size()>0){         
    	
    		
    		makeCallFromMakeSlides = false;
    		
    		if(timeOut != 0){//for slideshow
		    	nextPic  = new Runnable() { 
		    		   public void run(){ 
		    			
		    		     Log.e("fullslide", "setcurrentimgUrl"+slideImages.get(index) + " INDEX " + index);
		    		     ImageTaskFlag=true;
		    			 DlOneImageTask task = new DlOneImageTask();    			 
		                 task.execute(slideImages.get(index),index); 
		                 captiontext = slidedescriptions.get(index);
		                 Log.e("Slide no "+index,  slideImages.get(index) );
		                currentPic = index; 
		                 
		                // On the last slide the wrap to slide 0 and a repeat of nextPic are both
		                // posted one timeOut later; the wrap runs first and clears handler, so the
		                // repeat runs only when a load still in progress made grabImages(0) return
		                // without effect, and it then reloads the last slide and posts the wrap
		                // again.
		                if( currentPic == slideImages.size()-1){
		                 Log.e("fullinfo", "slides are compleated");
		                 Runnable newrunn = new Runnable() {
		            		   public void run(){
		            			   grabImages(0);
		            		   }
		            	};
		                 handler.postDelayed(newrunn, localTimeout);
		                 
		                handler.postDelayed(nextPic, localTimeout);
		                 localTimeout = timeOut;
		                 }else{
		                setCurrImage(currentPic+1);
		                 } 
		               
		    		   }//end run          		 
		    	};//end define runnable
		    	
		    	handler.postDelayed(nextPic, localTimeout);
		    	localTimeout = timeOut;
    		}else{ //single image, no timer
    			 // With timeOut 0 the slide is loaded once and nothing further is scheduled;
    			 // swipes and keys still load other slides through this branch.
    			 DlOneImageTask task = new DlOneImageTask();    			 
                 task.execute(slideImages.get(index),index);
                 captiontext = slidedescriptions.get(index);
    		}
    	}
    }//end set current image
    
    
    
    /**
     * Shows the caption and posts resetCaptions 20 seconds later; onPostExecute cancels both
     * pending posts when the next image loads.
     */
    private void setCaptionFor20Seconds(){
		Log.d("CAPTION", "ON");
		captionbg.setVisibility(View.VISIBLE);
		caption.setVisibility(View.VISIBLE);
		captionResetHandler.postDelayed(reSetCaptions, 20*1000);   //for captions delaying 20 sec
		
    }
    
    private void resetCaptions(){
		Log.d("CAPTION", "OFF");
		captionbg.setVisibility(View.GONE);
		caption.setVisibility(View.GONE);
    }
    
    /**
     * Free bytes on the files directory's file system divided by 1024, e.g. 500 free blocks of
     * 4096 bytes give 2000 KB; the long casts keep the product from overflowing int.
     */
    private long getAvailableSpaceInKB(){
       final long SIZE_KB = 1024L;
       StatFs stat = new StatFs(this.getFilesDir().getPath());
       return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize() / SIZE_KB;
   	}    
    
    /**
     * Writes the bitmap re-encoded as PNG under its image name in private app storage and records
     * the name in slideBitmaps, so loadIt reads it from disk the next time that slide comes up. An
     * IO error is logged and leaves the name unrecorded.
     */
    private void storeBitmap(String name, Bitmap bitmap){
     	Log.i("FullscreenSlideShow", "baz s: " + name);
     	try { 
       		// Nothing is written when free space is at or below maxSlideSize KB, and the name is
       		// then not marked as cached; only a file written whole is.
       		if(getAvailableSpaceInKB() > maxSlideSize){
       			FileOutputStream out = this.openFileOutput(name,Context.MODE_PRIVATE); //서버에서 받은 파일을 이 이름으로 저장
       			try {
       			    ByteArrayOutputStream bos = new ByteArrayOutputStream();    
       			    bitmap.compress(Bitmap.CompressFormat.PNG,100,bos);
       			    byte[] data = bos.toByteArray();
       			    out.write(data);
       			} finally {
       				out.close();
       			}
       		    slideBitmaps.add(name);
       		    }
        	}catch(FileNotFoundException e){
     	       Log.w("FullscreenSlideShow", "Error storing bitmap", e);
        	}catch(IOException e){
     	       Log.w("FullscreenSlideShow", "Error storing bitmap", e);
        	}
    	}//end storeBitmap
      
    /**
     * Decodes the cached file whose name sits at position index of slideBitmaps; returns null when
     * the file cannot be opened or decoded.
     */
    private Bitmap retrieveBitmap(int index){
        Bitmap toReturn = null;
        String targetFile = slideBitmaps.get(index);
        try {
            File file = getBaseContext().getFileStreamPath(targetFile);
            FileInputStream fis = new FileInputStream(file);
            try {
                toReturn = BitmapFactory.decodeStream(fis);
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            Log.w("FullscreenSlideShow", "Error retrieving bitmap", e);
        }
        return toReturn;
   }//end retrieveBitmap    
    
    /**
     * Deletes every file and subdirectory under getFilesDir(); the first loop only logs the names
     * found there.
     */
    private void clearFileCache(){
      File cache = getFilesDir();
      Log.i("FullscreenSlideShow", "baz deleting files from: " + cache.getAbsolutePath());
      File[] files = cache.listFiles();
      for (File file : files) 
      if (file!=null)
          Log.i("FullscreenSlideShow", "baz   1 " + file.getName() + " is in " + cache.getName());
      files = cache.listFiles();
      for (File file : files){
    	    if (file.isDirectory()){
                deleteDirectory(file);
            }
    	    
    	    if (file.isFile()){
                file.delete();
            }
       }   
    }//end clearFileCache

    //Needs the image url and its slide index
    protected class DlOneImageTask extends AsyncTask<Object, Void, Bitmap>{
    	/**
    	 * Set in doInBackground and read by loadIt and onPostExecute for the same load.
    	 */
    	String linked = null;
    	int index ;
    	String imgName = null;
    	@Override
        protected Bitmap doInBackground(Object... params) {
            this.linked = (String)params[0];
            this.index = (int)params[1];
            int begin = linked.lastIndexOf('/');
            this.imgName = linked.substring(begin + 1);
            return loadIt(linked);
        }

        /**
         * Runs on the main thread: clears the busy flag, cancels pending caption posts, closes the
         * loading dialog, and shows the bitmap or, when loading failed, the grid_retrieving
         * placeholder.
         */
        protected void onPostExecute(Bitmap result) {
        	Log.d("fullinfo", "Loaded bitmap index:"+index);
        	ImageTaskFlag=false;
        	captionHandler.removeCallbacksAndMessages(null);
        	captionResetHandler.removeCallbacksAndMessages(null);
            dismissProgressDialog();
            
            
            if ( result != null ) {                 	
                  fsSlideShow.setImageBitmap(result);
                  
                  
                  // A caption appears only with the caption setting on and text other than the
                  // single-space default, and only 3 seconds after its image.
                  if(captiontext != null && captionvalue && !captiontext.equals(" ") ){
                	  captionHandler.postDelayed(setCaptions,3*1000);  //after 3 sec
                	  Log.d("caption", "captiontext:" + captiontext);
                	  caption.setText(captiontext);
                  }else{
                   captionbg.setVisibility(View.GONE);
                   caption.setVisibility(View.GONE);
                  }
            }else{
            	fsSlideShow.setImageResource(R.drawable.grid_retrieving);
            }//end else
        }//end onPost

        
        /**
         * Reads from the file cache when the name was stored earlier, and downloads otherwise.
         */
        private Bitmap loadIt(String linked){
        	Bitmap toReturn = null;
            Log.e("FullscreenSlideShow", "baz     image name: " + this.imgName);
            Log.e("FullscreenSlideShow", "baz     uri: " + this.linked);
            if(!slideBitmaps.contains(this.imgName)){ 
            	toReturn = retrieveImage(linked);           	
            }else{
            	int i = slideBitmaps.indexOf(this.imgName);
            	toReturn = retrieveBitmap(i);
            	Log.i("FullscreenSlideShow", "baz     toReturn was stored " + this.imgName);
            }
            return toReturn;    
        }

        /**
         * Downloads and decodes the URL in one pass; IO errors are logged and give null.
         */
        private Bitmap retrieveImage(String linked){
            Bitmap toReturn = null;
            if(linked != null){
                try {
                        URL u = new URL(linked);
                        URLConnection connection = u.openConnection();
                        InputStream in = connection.getInputStream();
                        try {
                            toReturn = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        Log.i("FullscreenSlideShow", "baz     toReturn was downloaded " + this.imgName);
                        // Data that is no image decodes to null; it is not stored and shows the
                        // placeholder.
                        if(toReturn != null)
                            storeBitmap(this.imgName,toReturn);
                      }catch (IOException e) {
                          Log.w("FullscreenSlideShow", "Error retrieving image", e);
                      }//end catch
            }//end if
            return toReturn;
        }
     }//end download slide img
    
    /**
     * Works depth-first: each subdirectory is emptied and removed before the files beside it are
     * deleted, then the now-empty directory itself is removed.
     */
    private void deleteDirectory(File directory) {
        File[] files = directory.listFiles();
        for(File file: files){ 
            if (file.isDirectory()){
                deleteDirectory(file);
            }
            
            if (file.isFile()){
                file.delete(); 
            } 
        }
        directory.delete();
    }
    
    /**
     * Background Async Task to playmusic 
     * */
    protected class PullMusicContent extends AsyncTask<String, Void, LinkedHashMap<Integer, LinkedHashMap<Integer, String>>>{
    	/**
    	 * The result maps music types to inner maps; only the entry for musicType is sent to the
    	 * service.
    	 */
    	@Override
        protected LinkedHashMap<Integer, LinkedHashMap<Integer, String>> doInBackground(String... urls) {
            return doIt();
        }

        @Override
        protected void onPreExecute() { 
            super.onPreExecute();
            Log.e("channel", "start task channel pre-ex");
        }

        /**
         * When the feed loaded, the musicType entry is serialized to JSON with Gson and passed as
         * the MUSIC_CONTENT extra, then MediaPlayerService is started and bound so that pause and
         * resume can reach it; a missing key serializes as JSON null.
         */
        protected void onPostExecute(LinkedHashMap<Integer, LinkedHashMap<Integer, String>> myjson) {
        	Log.e("channel", "MusicFiles"+ (myjson != null ? String.valueOf(myjson.size()) : "null"));
        	 music=myjson;
        	if(music!=null){
            	Gson gson= new Gson();
                 String Smjson = gson.toJson(music.get(musicType));
             	Log.e("channel", "MusicFiles"+ Smjson);
             	Intent serviceIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
             	serviceIntent.putExtra("MUSIC_CONTENT", Smjson);
     			startService(serviceIntent);
     			 bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);
        	 }
    	}
        /**
         * Pulls the music feed
         * @return
         */
        private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> doIt(){
        	// Parser and IO errors are logged and return null, which starts no music.
        	XmlPullMusicFeed parser = new XmlPullMusicFeed();
        	LinkedHashMap<Integer, LinkedHashMap<Integer, String>> myjson =null;
            try {
            	myjson = parser.GetMusicContent();
            } catch (XmlPullParserException e) {
                Log.e("channel", "Error parsing  data", e);
            } catch (IOException e) {
       	       Log.e("channel", "Error", e);
           	}
            return myjson;
        }
    }
  /**
   * Music Service
   */
	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {	
		// The cast holds only for the local binder that MediaPlayerService returns within this
		// process.
		public void onServiceConnected(ComponentName className, IBinder  service) {
		 Log.e("channel", "service connected");
			mBoundService = ((MediaPlayerService.LocalBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.
			mBoundService = null;
		}
	};
	
	void doBindService() {
		// Establish a connection with the service. We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
		 
		bindService(new Intent(this, 
				MediaPlayerService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		
		mIsBound = true;

	}

	/**
	 * Called from onDestroy; the cleared flag makes later calls do nothing.
	 */
	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}
    /**
     * Stops the slide timer and music, then fills scrollContent with buttons for the current
     * slide's image name, found by removing the large-image base prefix from its URL. An image in
     * no playlist gets New Artcast plus one add button per saved playlist; an image already in one
     * gets a single remove button named after that playlist.
     */
    private void onClickSlide(){
    	Log.e("onclick","onclickslide");
    	// A feed that failed or held no slides leaves no image to put in an artcast.
    	if(slideImages.isEmpty()){
    		return;
    	}
    	pauseSlideShow();
    	handler.removeCallbacksAndMessages(null);
    	imageUrl=slideImages.get(currentPic);
    	imageUrl =imageUrl.replace("http://media-host.example/large/", "");
    	CustomPlaylist=DataHandler.GetPlayList();
    	String pl =DataHandler.GetPlayListName(imageUrl);
   	if(pl.equals("")){
   	subtitle.setText("Add Artwork to Artcast");
   	 AddButton("New Artcast", true,imageUrl,true);
   	 for (Map.Entry<String,ArrayList<String>> entry : CustomPlaylist.entrySet()) {
			AddButton(entry.getKey(), false,imageUrl,true);
		 }
   	 if(APP_MODE==2)
   		 AddButton("Cancel", false,"",true);
   	}else{
   		subtitle.setText("Remove From Artcast");
   		AddButton(pl, true,imageUrl,false);
   		if(APP_MODE==2)
   		 AddButton("Cancel", false,"",true);
   	}
   	 playlist.setVisibility(View.VISIBLE);
    }
    /**
     * Adds a button to scrollContent whose click opens the new-name form for New Artcast, closes
     * the menu for Cancel, and otherwise calls DataHandler.ManagePlayList with the image name,
     * playlist title and add-or-remove flag before closing the menu. TV buttons are 400 pixels
     * wide with the settings style; phone buttons fill the width.
     */
    private void AddButton(final String title,Boolean wide,final String imageName, final Boolean AddToPlaylist){
    	Button butn = new Button(this);
    	 LinearLayout.LayoutParams lp=null;
    	if(APP_MODE==2)
    	 lp = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT);
    	else
      lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 2, 0, 2);
        lp.gravity=Gravity.CENTER;
        butn.setLayoutParams(lp);
        butn.setTextColor(Color.parseColor("#FFFFFF"));
        butn.requestFocus();
    	butn.setText(title);
    	butn.setAllCaps(false);
    	butn.setPadding(20, 0, 0, 0);
    	butn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    	scrollContent.addView(butn);
    	if(APP_MODE==2){
    	butn.setBackgroundResource(R.drawable.settingbtn_background);
    	 butn.setTextSize(26);
    	 butn.setTypeface(butn.getTypeface(), Typeface.BOLD);
    	 butn.setTextColor(getResources().getColorStateList(R.color.settings_tv_btn_textcolor));
    	}
    	else{
    		butn.setTextSize(10);
    		butn.setBackgroundColor(Color.parseColor("#6d6d6d"));
    	}
    	butn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("onclick","onclick"+title);
				if(title.equals("New Artcast")) {
					Log.e("onclick","New Artcast view");
				playlist.setVisibility(View.INVISIBLE);
				addnew.setVisibility(View.VISIBLE);
				playlistname.requestFocus();
				}
				else if(title.equals("Cancel")){
				ResetSlideshow();
				}else{
					DataHandler.ManagePlayList(imageName, title,AddToPlaylist);
						ResetSlideshow();
				}
			}
		});
    }
	/**
	 * Closes both overlays, removes the menu buttons so the next menu starts empty, resumes music
	 * and restarts the timer chain at the current slide, shown at once.
	 */
	private void ResetSlideshow() {
		fsSlideShowframe.requestFocus();
		addnew.setVisibility(View.INVISIBLE);
		playlist.setVisibility(View.INVISIBLE);
		if(scrollContent.getChildCount()>0)
    	scrollContent.removeAllViews();
    	resumeSlideShow();
    	grabImages(currentPic);
	}
	public void closeMangePlayListView(View v){
		ResetSlideshow();
    	}
	public void closePopUp(View v){
		addnew.setVisibility(View.INVISIBLE);
	}
	public void CreateNewGallery(View v){
		 SaveNewGallery();
	}
	/**
	 * Adds the image chosen in onClickSlide to a playlist named by the text field; with an empty
	 * name nothing is saved and the form stays open. The keyboard is hidden either way.
	 */
	private void SaveNewGallery() {
		String NamePlayList =playlistname.getText().toString();
		Log.e("artcast", "save to new");
		if(!(NamePlayList == null || NamePlayList.matches(""))){
		DataHandler.ManagePlayList(imageUrl, NamePlayList,true);
		ResetSlideshow();
		}
		InputMethodManager imm = (InputMethodManager) 
		        getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(playlistname.getWindowToken(), 0);
	}
	/**
	 * Function to get Bitmap from URL
	 * @param url
	 */
	 public void getImage(String url) {
         // Downloads the frame image in the background and sets it on fsSlideShowframe; on a URL
         // or IO error the bitmap is null and the view gets no image.
         class GetImage extends AsyncTask<String,Void,Bitmap> {
             ProgressDialog loading;

             @Override
             protected void onPreExecute() {
                 super.onPreExecute();
             }

             @Override
             protected void onPostExecute(Bitmap b) {
                 super.onPostExecute(b);
                 fsSlideShowframe.setImageBitmap(b);
             }

             @Override
             protected Bitmap doInBackground(String... params) {
            	 Bitmap bitmap = null;
                 URL url;
				try {
					url = new URL(params[0]);     
		            bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
                 
				return bitmap;
             }
         }
         GetImage gi = new GetImage();
         gi.execute(url);
     }
	
	protected class DlImageTask extends AsyncTask<String, Void, Bitmap> {
		
    	@Override
        protected Bitmap doInBackground(String... params) {
            return downloadImage( params[0] );
        }

        protected void onPostExecute(Bitmap result) {
        	Log.e("channel", "set image ");
        	// A null result leaves the frame view unchanged.
        	if(result!=null){
        		Log.e("channel", "set image1 ");
        		fsSlideShowframe.setImageBitmap(result);
        	}
        	
        }//end post ex

        private Bitmap downloadImage(String imUrl){          	
        	Log.e("channel", "set image1 "+imUrl);
        	if(imUrl != null){
               try {
                         URL u = new URL(imUrl);
                	 
                       } catch (IOException e) {
                           Log.e("channel", "Error retrieving image", e);
                       }//end catch
            }//end if
           
           return null;
       }
    }//end download bmp 
	
	   /**
	    * Parses the slide feed at urls[0] in the background and hands the result, null on parse or
	    * IO errors, to makeSlides on the main thread.
	    */
	   protected class PullSlidesTask extends AsyncTask<String, Void, SlideShow> {
	        @Override
	        protected SlideShow doInBackground(String... urls) {
	            return doIt(urls[0]);
	        }

	        @Override
	        protected void onPostExecute(SlideShow slideShow) {
	            makeSlides(slideShow);
	        }
	        /**
	         * Pulls and parses the slide show feed
	         * @param suri
	         * @return
	         */
 
	        private SlideShow doIt(final String suri){
	        	XmlPullSlides parser = new XmlPullSlides();
	            SlideShow slideShow = null;
	            try {
					slideShow =parser.parse(suri);
				} catch (XmlPullParserException e) {
	                Log.e("FullscreenSlideShow", "Error parsing slide show data", e);
				} catch (IOException e) {
		       	       Log.e("FullscreenSlideShow", "Error loading slide show", e);
		           } //end catch
	            return slideShow;
	        }//end do it
	    }//end pull slides
	
}
