/*
 * Builds one horizontal, scrollable row of image thumbnails inside a vertical LinearLayout, for
 * phone or TV. populate must come first: setContentScrollerBar builds the nesting bottomScrollFull
 * → HorizontalScrollView → scrollContents, then each URL becomes a GridItem whose DlImageTask runs
 * after a 200 ms delay. That task appends the item to scrollContents with a placeholder, sets its
 * id to its child index, then loads the real image through Universal Image Loader. getOneRow
 * attaches the strip to this view. In TV settings mode, key listeners use those ids and the row's
 * own id to move focus left, right, up and down across sibling ImageGrid rows.
 */
package com.tv.artcasttv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tv.artcasttv.ui.settings.SettingsFragment;

import java.util.ArrayList;

public class ImageGrid extends LinearLayout{
	
	Context classContext = null;
	ImageLoader  imageLoader;
	DisplayImageOptions defaultOptions; 
	HorizontalScrollView fullScroll = null;
	LinearLayout bottomScrollFull = null;
	LinearLayout scrollContents = null;

	/**
	 * Thumbnail size in pixels; the dp values are multiplied by ArtcastHome.logicalDensity when
	 * each instance is constructed. At density 2, 135×90 dp becomes 270×180 px.
	 */
	float scaledWidth = 135 * ArtcastHome.logicalDensity;
	
	float scaledHeight = 90 * ArtcastHome.logicalDensity;
	float TVscaledWidthThumb = 135 * ArtcastHome.logicalDensity;
	float TVscaledHeightThumb = 90 * ArtcastHome.logicalDensity;
	
	/**
	 * Enlarged size applied to a TV thumbnail while it holds focus.
	 */
	float FocusTVscaledWidthThumb = 150 * ArtcastHome.logicalDensity;
	float FocusTVscaledHeightThumb = 100 * ArtcastHome.logicalDensity;
	
	// 1: phone/tablet, 2: TV
	int APP_MODE = 1;
	int GRIDTYPE = 0;
	
	/**
	 * The item whose URL equals this string asks for focus as soon as it is added.
	 */
	String selected_frame = "";

	/**
	 * In TV mode with type 1 the context is cast to SettingsActivity, so that combination needs a
	 * SettingsActivity host; main stays null otherwise.
	 */
	public ImageGrid(Context context, int mode, int type, String selected) {
		super(context);
		selected_frame = selected;
		classContext = context;
		APP_MODE = mode;
		GRIDTYPE =  type;
		if(APP_MODE == 2 && GRIDTYPE == 1 ){
			scaledHeight = TVscaledHeightThumb;
			scaledWidth = TVscaledWidthThumb;
			main = (SettingsActivity) classContext;
		}
		this.setOrientation(LinearLayout.VERTICAL);
		setupUIL(classContext);
	}
	
	private void setupUIL(Context con){
		
		defaultOptions  = new DisplayImageOptions.Builder()
		.delayBeforeLoading(100)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(true)
		.build();
		
		ImageLoaderConfiguration config = 
				new ImageLoaderConfiguration.Builder(con)
		.defaultDisplayImageOptions(defaultOptions)
		.build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Must run before getOneRow, which reads scrollContents and bottomScrollFull created here;
	 * items arrive later, one delayed task per URL.
	 */
	public void populate( ArrayList<String> arrayList, int startAt){

		Log.e("channel", scaledWidth+","+scaledHeight);
		setContentScrollerBar();

		for(int i = 0; i < arrayList.size();i++){
			 Log.e("chanell scroll", arrayList.get(i));
			loadItemThumb(arrayList.get(i));
		}
		
	
	}
	public LinearLayout getOneRow(){
		// Uses the child count at the moment of the call; items are appended only when their
		// delayed tasks run, so a call straight after populate counts only those already added.
		int padding = scrollContents.getChildCount() * (int)(scaledWidth);
		setPadding(padding, 0, padding, 0); 
		addView(bottomScrollFull); 
		return this;
		
	}	
	
	
	/**
	 * Builds the item and its ImageView now but defers adding them to the layout; listeners depend
	 * on APP_MODE and GRIDTYPE, and other combinations get no click or key handling.
	 */
	private void loadItemThumb(final String Url){
		Log.e("video", "loadItemThumb."+Url);
	 		final GridItem Item = new GridItem(classContext);
	 		Item.setOrientation(LinearLayout.VERTICAL);
    	
	    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT
	        );
	    	
			layoutParams.gravity = Gravity.CENTER;
			                                                                                   
			final int pixels = (int)(4* getResources().getDisplayMetrics().density);
			
			
			Item.setLayoutParams(layoutParams);
			
			LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
					);
			
			paramsImg.setMargins(pixels, pixels, pixels,pixels);
			
			final ImageView imageButton = new ImageView(classContext); 
			imageButton.setLayoutParams(paramsImg);
		
			Item.setClickable(true);
			
			if(APP_MODE == 1 && GRIDTYPE == 1  ){
				Item.setFocusableInTouchMode(true);
				Item.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Log.e("channel", "Frame selected: "+Url);
					
					// Phone mode reports the chosen URL to the settings fragment singleton rather
					// than to main.
					SettingsFragment.getInstance().OnItemSelected(Url);
				}});
	
 
		} else if(APP_MODE == 2 && GRIDTYPE == 1  ){
			
			Item.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					// Resizes the ImageView in place; the bitmap itself stays at the unfocused
					// size.
					ViewGroup.LayoutParams params = imageButton.getLayoutParams(); 
					if(hasFocus){
						Log.e("image", "hasfocus"+FocusTVscaledHeightThumb);
						params.height = Math.round(FocusTVscaledHeightThumb); 
						params.width =Math.round(FocusTVscaledWidthThumb);
					} else {
						
						
						Log.e("image", "lost focus");
						
						params.height = Math.round(TVscaledHeightThumb); 
						params.width = Math.round(TVscaledWidthThumb);
					}
					imageButton.setLayoutParams(params);
				}
			});
			
			Item.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					
					
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						
					// Returning true consumes the key so the system's own focus search does not
					// also act.
					if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER ))  {
						Log.e("key", "select"+Url);
			
						
						main.OnItemSelected(Url);
						return true;
					} else if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						
						// Item ids equal child indices (set in onPreExecute), so id−1 is the left
						// neighbour; index 0 clamps to itself.
						int pos = v.getId()-1;
						if(pos < 0) {
							pos = 0;
						}
						Log.e("key", "left"+pos);
						if(scrollContents.getChildAt(pos) instanceof GridItem){
							 scrollContents.getChildAt(pos).requestFocus();
							Log.e("key", "left"+pos + "  item" );
							
						} else {
							Log.e("key", "left"+pos + "  unknown" );
						}
						 
						return true;
					} else if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						
						int pos = v.getId()+1;
						
						Log.e("key", "right"+pos);
						// Clamped to the last index: with 5 items, pressing right on id 4 gives 5,
						// clamped to 4, so focus stays put.
						if(pos > scrollContents.getChildCount()-1) {
							pos = scrollContents.getChildCount()-1;
						}
						
						if(scrollContents.getChildAt(pos) instanceof GridItem){
							 scrollContents.getChildAt(pos).requestFocus();
							Log.e("key", "right"+pos + "  item" );
							
						} else {
							Log.e("key", "right"+pos + "  unknown" );
						}
						
						return true;
					} else if( keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						
					
						// Walks up four parents (scrollContents, HorizontalScrollView,
						// bottomScrollFull, this ImageGrid) to find the row; the rows' ids must be
						// their indices in the shared container.
						ImageGrid currentGridRow = (ImageGrid) (((LinearLayout)((HorizontalScrollView)((LinearLayout) v.getParent()).getParent()).getParent()).getParent());
						
						LinearLayout gridRowContainer = (LinearLayout)currentGridRow.getParent();
						int pos = currentGridRow.getId()-1;
						// The lower bound is 1, so container child 0 is never chosen as a target.
						if(pos < 1) {
							pos = 1;
						}
						
						ImageGrid nextGridRow = (ImageGrid) gridRowContainer.getChildAt(pos);
						nextGridRow.setFocusable(true);
						nextGridRow.requestFocus();
						LinearLayout gridItem = (LinearLayout) nextGridRow.getChildAt(0);
						
						// Walks down the target row's nesting to reach its first thumbnail.
						LinearLayout scrollLayout = (LinearLayout) ((HorizontalScrollView)gridItem.getChildAt(0)).getChildAt(0);
						View childView = scrollLayout.getChildAt(0);
						
						Log.e("key", "up"+pos + "  up");
						nextCSFocus = childView;
						// The focus request is posted instead of made inside the key callback, so
						// it runs after this event has been handled.
						handler.post(rNextCSFocus);
						
						return true;
					} else if( keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						
						ImageGrid currentGridRow = (ImageGrid) (((LinearLayout)((HorizontalScrollView)((LinearLayout) v.getParent()).getParent()).getParent()).getParent());
						
						LinearLayout gridRowContainer = (LinearLayout)currentGridRow.getParent();
						int pos = currentGridRow.getId()+1;
						// Clamped to the last row; on the bottom row focus moves to that row's
						// first item.
						if(pos > gridRowContainer.getChildCount()-1) {
							pos = gridRowContainer.getChildCount()-1;
							
						}
						

						ImageGrid nextGridRow = (ImageGrid) gridRowContainer.getChildAt(pos);
						nextGridRow.setFocusable(true);
						nextGridRow.setFocusableInTouchMode(true);
						nextGridRow.requestFocus();
						LinearLayout gridItem = (LinearLayout) nextGridRow.getChildAt(0);
						
						LinearLayout scrollLayout = (LinearLayout) ((HorizontalScrollView)gridItem.getChildAt(0)).getChildAt(0);
						View childView = scrollLayout.getChildAt(0);
						
						Log.e("key", "down"+pos );
			
						nextCSFocus = childView;
						handler.post(rNextCSFocus);
						return true;
					} 
				
				}
				return false;
			}
	});
}
		// Each item's task starts 200 ms after being posted; all are queued in list order on the
		// same handler.
		Runnable r= new Runnable() {
			
			@Override
			public void run() {
			
				new DlImageTask(Url, imageButton, Item).execute();
			}
		};
		
		handler.postDelayed(r, 200);
		
		
	}
	/**
	 * Created on the constructing thread, so posted runnables run on that thread's looper.
	 */
	Handler handler = new Handler();
	/**
	 * onPreExecute and onPostExecute run on the UI thread, which is why layout changes happen
	 * there.
	 */
	protected class DlImageTask extends AsyncTask<Void, Void, Bitmap> {
	
		Bitmap temp = null;
		String uri = null;
		ImageView imageButton = null;
		GridItem Item;
		public DlImageTask(String uri, ImageView image, GridItem item){
			
			this.uri = uri;
			this.imageButton = image;
			Item = item;
			
		}
		
		@Override
		protected void onPreExecute() {
			
			// Placeholder is scaled to the current thumbnail size before display.
			temp = getResizedBitmap(getPlaceholder());
			
			imageButton.setImageBitmap(temp);
			Item.addView(imageButton);

			// Set just before appending, so the id equals the item's index among scrollContents'
			// children.
			Item.setId(scrollContents.getChildCount());
			scrollContents.addView(Item);
			
			if(uri.equals(selected_frame)){
				Item.requestFocus();
			}
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			
			return downloadImage(uri);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			
		
			imageButton.setImageBitmap(result);

			Log.d("Channels", "---URI---"+uri);
			
			loadThumb(uri, imageButton);
			
		

		}

		/**
		 * Returns the placeholder prepared in onPreExecute; the real image comes from loadThumb.
		 */
		private Bitmap downloadImage(String url) {
			return temp;
		}
	};
	
	private void setContentScrollerBar(){
		
		
		final int pixels = (int)(10 * getResources().getDisplayMetrics().density);
		
		bottomScrollFull = new LinearLayout(classContext);
		
		 scrollContents = new LinearLayout(classContext);
		 fullScroll = new HorizontalScrollView(classContext);
		
	      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT
	        );
		// Phone mode centres the strip with no left margin; TV mode indents it 50 dp (100 px at
		// density 2).
		int marginLeft;
		if(APP_MODE == 1){
	      		layoutParams.gravity = Gravity.CENTER;
	      		marginLeft = 0;
		} else {
			marginLeft = 50;
		}
		
			final int margin = (int)(marginLeft* getResources().getDisplayMetrics().density);
 		
 		layoutParams.setMargins(margin, 0, 0,pixels);
  		
 		bottomScrollFull.setLayoutParams(layoutParams);
 		bottomScrollFull.setClickable(true);
 		// The same LayoutParams object is given to both layouts, so they share margins and
 		// gravity.
 		scrollContents.setLayoutParams(layoutParams);
 		FrameLayout.LayoutParams rparams = new FrameLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT
	        );
 		if(APP_MODE == 1){
 		rparams.gravity = Gravity.CENTER;
 		}
 		
 		fullScroll.setLayoutParams(rparams);
 		fullScroll.setHorizontalScrollBarEnabled(false);
 		fullScroll.setVerticalScrollBarEnabled(false);
 	  	fullScroll.addView(scrollContents);
		 bottomScrollFull.addView(fullScroll);
	
	}
	private void loadThumb(String uri, final ImageView imageView){
		
		// Failure and cancellation leave the placeholder shown; only completion replaces it.
		imageLoader.displayImage(uri, imageView, defaultOptions, new ImageLoadingListener() {	
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {

				imageView.setImageBitmap(getResizedBitmap(loadedImage));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
	}
	/**
	 * Scales width and height independently to scaledWidth×scaledHeight, ignoring aspect ratio: at
	 * density 2 a 1000×1000 image gets factors 0.27 and 0.18 and becomes 270×180.
	 */
	private Bitmap getResizedBitmap(Bitmap temp) {
	    int width = temp.getWidth();  
	    int height = temp.getHeight();  
	    float scaleWidth = scaledWidth / width;  
	    float scaleHeight = scaledHeight / height;  
	    Matrix matrix = new Matrix();  
	    matrix.postScale(scaleWidth, scaleHeight);  
	    return Bitmap.createBitmap(  
	        temp, 0, 0, width, height, matrix, false);  
	    
	}
	


	public Bitmap getPlaceholder(){
		return BitmapFactory.decodeResource(getResources(), R.drawable.grid_retrieving);
	}
	
	SettingsActivity main;
    public static class GridItem extends LinearLayout {
		public GridItem(Context context) {
			super(context);
		}
	}
    
	View nextCSFocus = null;
	/**
	 * Reads the shared nextCSFocus field, which must be set before this is posted.
	 */
	Runnable rNextCSFocus = new Runnable() {
		 
		public void run() {
			nextCSFocus.setFocusable(true);
			nextCSFocus.requestFocus();
		}
	
		
	};
}
