/*
 * Shows an info screen for one gallery or video: onCreate fixes landscape and hands the launch
 * extras to SetInfoScreen, which binds views, reads title, description, type, feed and id, and
 * starts background image downloads. The favorites row toggles the id in the "favlist"
 * preferences, with favFlag and the row label kept in step. The play button records the id in
 * "recentlist" and then opens the video or slideshow activity with the feed. The placeholder
 * bitmap must be decoded before any download task runs, since each task scales it in onPreExecute
 * and scales any fetched bitmap through scaleImage.
 */
package com.tv.artcasttv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FullscreenInfoActivity extends AppCompatActivity {
    	public  final static String TAG = "FULLScreenInfo";
    	/**
    	 * Static, so one value is shared by every instance; SetInfoScreen copies it into
    	 * localmusicType when the screen is set up.
    	 */
    	public static String musicType="None";
    	public static int timeOut=30000;
    	int focusedButton=0;
    	//create a Handler instance
    	Handler handler = new Handler();

    	Button captionBtn;
    	Button musicBtn;
    	String title=null;
    	String Bdescription=null;
    	String highlight_url=null;
    	String icons1=null;
    	String icons2=null;
    	String icons3=null;
    	private Button btnSubmit;
    	Button settingsBtn;
    	Button fsInfoPB;
    	ImageButton fsSlideShow;
    	ImageView fsInfoTN;
    	TextView contentDescription;
    	TextView Content_title;

    	LinearLayout FavouriteBt;
    	TextView FavouriteBttext;
    	List<String >slideImages;
    	List<String> slideBitmaps;
    	//next Picture
    	Runnable nextPic;
    	int currentPic=0;
    	int currDPic=0;
		int currTimer=0;
		int maxSlideSize=1000;
		Bitmap placeHolder=null;

		String ctitle="";
    	Context classContext;
    	private MenuItem mQueueMenuItem;
		private SeekBar mSeekbar;
		private Toolbar mToolbar;

		private MenuItem mediaRouteMenuItem;
		private final static int REQUEST_CODE_VOICE_RECOGNITION = 1;
		private int localTimeout;
		ProgressDialog pdia;
		MenuItem item;
		/**
		 * Size in dp of the square box that scaleImage fits images into, converted to pixels by
		 * dpToPx.
		 */
		int scaledWidth=640;
		
		Button remove;
		String feed=null;
		String id=null;
		String type=null;
		String iconFull=null;
		private String localmusicType="";
		private String thumb=null;
		private int mRouteCount = 0;
		private String description=null;
		private SharedPreferences FavList;
		private boolean favFlag=false;
		private String DarkCaption="0";
		private boolean play=false;
		private boolean BackPressed=false;
		
		private boolean settingsFlag=false;
	 

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_fullscreen_info);
				        
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			 
			//get the Intent that started this, if any
			Bundle extras = getIntent().getExtras();
			// Without extras SetInfoScreen never runs, so no view is bound, no listener is set and
			// no download starts.
			if (extras != null) {
				SetInfoScreen(extras);
			}			
		}

		public void SetInfoScreen(Bundle extras){
			
			// Decoded before any task below is executed, because every task's onPreExecute passes
			// it to scaleImage.
			placeHolder = BitmapFactory.decodeResource(getResources(), R.drawable.grid_retrieving);
			fsInfoPB=(Button) findViewById(R.id.fsInfoPB);
			//Add Favorites
			FavouriteBt=(LinearLayout) findViewById(R.id.Fav);
			FavouriteBttext=(TextView) findViewById(R.id.FavouriteBttext);
			Typeface custom_font = Typeface.createFromAsset(this.getAssets(), "avenir.ttf");
			FavouriteBttext.setTypeface(custom_font);
			fsInfoPB.setTypeface(custom_font);
			fsInfoPB.setBackgroundResource(R.drawable.play_background);
			FavouriteBt.setBackgroundResource(R.drawable.fav_background);
			FavouriteBt.setClickable(true);
			FavouriteBt.setFocusable(true);
			FavouriteBt.setFocusableInTouchMode(true);
			FavouriteBt.requestFocus();
			// Requested after the favorites row, so the play button ends up holding focus.
			fsInfoPB.requestFocus();
			classContext=this;	 

			fsInfoTN=(ImageView) findViewById(R.id.fsInfoTN);
			contentDescription=(TextView) findViewById(R.id.contentDescription);
			Content_title=(TextView) findViewById(R.id.Content_title);
			Content_title.setTypeface(custom_font);
			localmusicType=musicType;	
			slideImages =new ArrayList<String>();
			slideBitmaps=new ArrayList<String>();
			feed = extras.getString("feed");
			type=extras.getString("type");
			title=extras.getString("title");
			description=extras.getString("description");
			thumb=extras.getString("thumb");
			DarkCaption=extras.getString("DarkCaption");
			id=extras.getString("id");
			// Each favorite is stored with the id as both key and value; contains(id) picks the
			// starting label and favFlag.
			FavList = getSharedPreferences("favlist", MODE_PRIVATE);
			if(FavList.contains(id)){
				FavouriteBttext.setText("Remove from favorites");
				favFlag=true;
			}else{
				FavouriteBttext.setText("Add to my favorites");
				favFlag=false;
			}

			// Must follow the findViewById calls above, because both listeners are set on fsInfoPB
			// and FavouriteBt.
			SetUpButtons();
			highlight_url=extras.getString("highlight_url");
			// With no highlight URL the plain description is shown and no icon is fetched.
			if(highlight_url==null || highlight_url.isEmpty()){
				contentDescription.setText(description);
			}else{
				icons1=extras.getString("icons1");
				icons2=extras.getString("icons2");
				icons3=extras.getString("icons3");
				Bdescription=extras.getString("Bdescription");
				if(Bdescription!=null){
					contentDescription.setText(Bdescription);
				}else{		
					contentDescription.setText(description);
				}		
				if(icons2!=null){
					new DlIcons2Task().execute(icons2);
				}		
				if(icons1!=null){
					new DlIcons1Task().execute(icons1);
				}	
				
				Log.e("HIGHLIGHTINFO", "Start with"+Bdescription);
			}	
			
			// equals on the literal handles a null type; any type other than "video", null
			// included, takes the slideshow branch with the thumb URL.
			if("video".equals(type)){
				iconFull=extras.getString("thumb");
				// The full thumb URL is fetched as given, while DlSlideImageTask first rewrites
				// "small" in it.
				new DlImageTask().execute(iconFull);
				fsInfoPB.setText("play video");
			}else{	
				new DlSlideImageTask().execute(thumb);
				slideImages = new ArrayList<String>();
			}
			ctitle=title;
			Content_title.setText(ctitle);
		}
		
		private void SetUpButtons(){	
			fsInfoPB.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					playgalleryOrvideo();					
				}
			});
			FavouriteBt.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					playgalleryOrvideo();					
				}
			});
			
			
			// A View keeps one click listener, so this one replaces the one set just above and a
			// click on the row toggles the favorite instead of playing.
			FavouriteBt.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					ManageFavList();					
				}
			});
			
			}
		
		public void ManageFavList() {
			FavList = getSharedPreferences("favlist", MODE_PRIVATE);
			// favFlag is flipped before storage changes, so the label and flag follow each click
			// even if nothing was stored.
			if (!favFlag) {
				favFlag=true;
				// commit writes synchronously on the UI thread, so the entry is stored before the
				// toast shows.
				FavList.edit().putString(id,id).commit();
				FavouriteBttext.setText("Remove from favorites");
				Toast.makeText(this, "Gallery added to Favorites", Toast.LENGTH_LONG).show();
	
			}else {
				favFlag=false;
				// The entry is removed only when its stored value equals the id, as entries
				// written above always do.
				String sName = FavList.getString(id, null);
				if(sName!=null){
					// had save data
					if(sName.equals(id)){
						// fields match. commit of data
						FavList.edit().remove(id).commit();
					}
				}
				FavouriteBttext.setText("Add to my favorites");
				Toast.makeText(this, "Gallery Removed from Favorites", Toast.LENGTH_LONG).show();
				
			}
			
		}
		
		/**
		 * Fits the bitmap inside a square of scaledWidth dp, keeping aspect ratio by taking the
		 * smaller factor; at density 2.0 the box is 1280 px, so 1920x1080 gets min(0.667, 1.185) =
		 * 0.667 and becomes 1280x720.
		 */
		private Bitmap scaleImage(Bitmap bm) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float padding=dpToPx(scaledWidth);
			float scaleWidth = padding / width;
			float scaleHeight = padding / height;
			float scaleFactor = scaleWidth <= scaleHeight ? scaleWidth : scaleHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleFactor, scaleFactor);
			// recreate the new Bitmap
			bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,true);
			return bm;
		}
		private int dpToPx(int dp) {
			float density = getApplicationContext().getResources().getDisplayMetrics().density;
			// Rounds rather than truncates, so 640 dp at density 1.5 gives 960 px.
			return Math.round(dp * density);
		}
		
		// Play Gallery/Video 
		private void playgalleryOrvideo(){
	
				// Uses the same id-as-key-and-value scheme as the favorites list.
				SharedPreferences rl = getSharedPreferences("recentlist", MODE_PRIVATE);
				
	
				rl.edit().putString(id,id).commit();
				play=true;
				// open Activity
				Log.e("channel", "type"+type+","+feed);
				// A null type, which SetInfoScreen allows, plays as a slideshow there too.
				if("video".equals(type)){
					// FullscreenVideoActivity reads "feedLink" and "title" from these extras.
					Intent i = new Intent(classContext,FullscreenVideoActivity.class);
					i.putExtra("feedLink",feed);
					i.putExtra("title",ctitle);
					startActivity(i);
				}else{	
					// DarkCaption is passed on as read from the extras, so it is null when the
					// launcher did not supply it.
					Intent i = new Intent(classContext,FullscreenSlideShowActivity.class);
					//  Pass string data to FullscreenSlideShow Activity
					i.putExtra("showLink", feed);
					i.putExtra("title",ctitle);
					i.putExtra("DarkCaption",DarkCaption);
					startActivity(i);
				}
		}
//========================= DOWNLOAD TASK =========================
	/**
	 * AsyncTask to download first image for slideshow
	 */
	protected class DlSlideImageTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Written on the UI thread in onPreExecute and then overwritten on the background thread
		 * by the decoded download.
		 */
		Bitmap temp=null;
		@Override
	    protected void onPreExecute() {
	        // The scaled placeholder stays visible until a download succeeds; a null result leaves
	        // it in place.
	        temp = scaleImage(placeHolder);
	    	fsInfoTN.setImageBitmap(temp);
	    } 
		
		@Override
		protected Bitmap doInBackground(String... param) {
			return downloadImage(param[0]);		
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result!=null){
				fsInfoTN.setImageBitmap(result);
			}
		}
 
		private Bitmap downloadImage(String URL) {
			Bitmap bitmap = null;
            if (URL!=null){
                try {
                    // replaceAll takes a regex, but "small" has no special characters, so every
                    // literal occurrence is replaced before connecting.
                    String Url = URL.replaceAll("small", "s3");
                    // The stream is closed even if decoding throws; decodeStream returns null for
                    // data it cannot decode, which is checked next.
                    try (InputStream in = new java.net.URL(Url).openConnection().getInputStream()) {
                    
                        temp = BitmapFactory.decodeStream(in);
                    }
                    if(temp!=null){
                    	bitmap = scaleImage(temp);
                    }
                } catch (IOException e2) {
                    // A malformed URL is an IOException too, so any failed fetch returns null.
                    Log.w("FullscreenInfo", "Error retrieving image", e2);
                }             
            }
            return bitmap;		
		}
	}

			
		/**
		 * AsyncTask to download a highlight icon
		 */
		protected class DlIcons2Task extends AsyncTask<String, Void, Bitmap> {
			Bitmap temp=null;
			@Override
		    protected void onPreExecute() {
		        // Same fetch and scaling as DlSlideImageTask, but nothing here puts the
		        // placeholder or the result on screen.
		        temp = scaleImage(placeHolder);
		    }
			@Override
			protected Bitmap doInBackground(String... param) {
				return downloadImage(param[0]);		
			}
			protected void onPostExecute(Bitmap result) {
				
			}		
			private Bitmap downloadImage(String URL) {
				Bitmap bitmap = null;
	            if (URL!=null){
	                try {
	                    String Url = URL.replaceAll("small", "s3");
	                    try (InputStream in = new java.net.URL(Url).openConnection().getInputStream()) {
	                    
	                        temp = BitmapFactory.decodeStream(in);
	                    }
	                    if(temp!=null){
	                    	bitmap = scaleImage(temp);
	                    }
	                } catch (IOException e2) {
	                    Log.w("FullscreenInfo", "Error retrieving image", e2);
	                }             
	            }
	            return bitmap;		
			}
	}	
			/**
			 * AsyncTask to download a highlight icon
			 */
		protected class DlIcons1Task extends AsyncTask<String, Void, Bitmap> {
				Bitmap temp=null;
				@Override
			    protected void onPreExecute() {
			        // Same fetch and scaling as DlIcons2Task, used for the first highlight icon.
			        temp = scaleImage(placeHolder);
			    }
				@Override
				protected Bitmap doInBackground(String... param) {
					return downloadImage(param[0]);		
				}
				protected void onPostExecute(Bitmap result) {					
				}		

				private Bitmap downloadImage(String URL) {
					Bitmap bitmap = null;
		            if (URL!=null){
		                try {
		                 
		                    String Url = URL.replaceAll("small", "s3");
		                    try (InputStream in = new java.net.URL(Url).openConnection().getInputStream()) {
		                    
		                        temp = BitmapFactory.decodeStream(in);
		                    }
		                    if(temp!=null){
		                    	bitmap = scaleImage(temp);
		                    }
		                } catch (IOException e2) {
		                    Log.w("FullscreenInfo", "Error retrieving image", e2);
		                }             
		            }
		            return bitmap;		
				}
	}
			
	
	
		/**
		 * AsyncTask to download the full-size video icon and show it
		 */
		
		protected class DlImageTask extends AsyncTask<String, Void, Bitmap> {
			Bitmap temp=null;
			@Override
		    protected void onPreExecute() {
		        temp = scaleImage(placeHolder);
		    	fsInfoTN.setImageBitmap(temp);
		    } 
			@Override
			protected Bitmap doInBackground(String... param) {
				return downloadImage(param[0]);		
			}
			protected void onPostExecute(Bitmap result) {
				// A failed fetch keeps the scaled placeholder set in onPreExecute.
				if (result != null) {
					fsInfoTN.setImageBitmap(result);
				}
			}		

			private Bitmap downloadImage(String URL) {
				Bitmap bitmap = null;
	            if (URL!=null){
	                try {
	                	// Unlike the other tasks, the URL is opened without the "small" rewrite.
	                	try (InputStream in = new java.net.URL(URL).openConnection().getInputStream()) {
	                	 
	                        temp = BitmapFactory.decodeStream(in);
	                	}
	                    if(temp!=null){
	                    	bitmap = scaleImage(temp);
	                    }
	                } catch (IOException e2) {
	                    Log.w("FullscreenInfo", "Error retrieving image", e2);
	                }             
	            }
	            return bitmap;			
			}
				
	}

}
