/*
 * Builds one horizontally scrolling row of channel thumbnails for a TV screen and moves D-pad
 * focus within that row and between rows. populate creates an empty top strip and a scroller, then
 * schedules one SingleButton per channel item. 200 ms later a DlImageTask adds the button to
 * scrollContents with a placeholder image and its index as view id, and loadThumb swaps in the
 * downloaded image, resized to the unfocused size. Key and focus listeners on each button use
 * those index ids to move left and right, and climb the view tree to reach neighbouring rows by
 * their ids. They report focus (mode 0) and Enter presses (mode 1) to the hosting OneCategory.
 * getOneRow must follow populate, because it attaches the two views populate creates.
 */
package com.tv.artcasttv.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tv.artcasttv.ArtcastHome;
import com.tv.artcasttv.OneCategory;
import com.tv.artcasttv.R;
import com.tv.artcasttv.data.Xmlchannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Onechannel extends LinearLayout {
	/**
	 * Maps each button's index in scrollContents to 0, with one entry added per button.
	 */
	HashMap<Integer, Integer> keymap = new HashMap<Integer, Integer>();
	/**
	 * Maps each button's index in scrollContents to the SingleButton itself, filled alongside
	 * keymap.
	 */
	HashMap<Integer, LinearLayout> litem = new HashMap<Integer, LinearLayout>();
	Context classContext = null;
	ImageLoader imageLoader;
	DisplayImageOptions defaultOptions;
	OneCategory main;
	HorizontalScrollView fullScroll = null;
	LinearLayout topTextFull = null;
	LinearLayout bottomScrollFull = null;
	LinearLayout scrollContents = null;
	/**
	 * When true, the first button added to this row starts enlarged and requests focus; the flag
	 * is cleared once that happens.
	 */
	Boolean IsFirstItem = false;
	String channelName = null;
	String searchLink = null;
	/**
	 * Holds the enclosurecontent of the last item passed to loadItemThumb.
	 */
	private String showtype;

	/**
	 * Set by the up/down handlers just before rNextCSFocus is posted; the runnable reads it later
	 * on the main thread.
	 */
	View nextCSFocus = null;
	Handler handler = new Handler();
	// Focuses the item chosen by the up/down key handling once the row has taken focus
	Runnable rNextCSFocus = new Runnable() {
		public void run() {

			nextCSFocus.setFocusable(true);
			nextCSFocus.requestFocus();

		}
	};

	/**
	 * Unfocused thumbnail size, 165 x 92 dp scaled by ArtcastHome.logicalDensity; at density 2
	 * this is 330 x 184 px. Both getResizedBitmap and the focus-loss branch use it.
	 */
	float scaledWidth = ArtcastHome.logicalDensity * 165f;
	float scaledHeight = ArtcastHome.logicalDensity * 92f;

	/**
	 * Focused thumbnail size, 186 x 104 dp. Focus also removes the 10 dp padding, so the outer
	 * width goes from 165 + 20 = 185 dp to 186 dp, and the height from 112 dp to 104 dp.
	 */
	float FocusTVscaledWidthThumb = ArtcastHome.logicalDensity * 186f;
	float FocusTVscaledHeightThumb = ArtcastHome.logicalDensity * 104f;

	/**
	 * Plain id/count pair; the private constructor means only code inside Onechannel can create
	 * one.
	 */
	public static class ItemPress {
		public int id, count;

		private ItemPress(int id, int count) {
			this.id = id;
			this.count = count;

		}
	}

	/**
	 * Title plus a list of ItemPress entries appended through additem; like ItemPress, it can only
	 * be constructed inside Onechannel.
	 */
	public static class ItemKeypressdata {
		public String title = null;
		public List<ItemPress> itemkeydata = new ArrayList<ItemPress>();

		private ItemKeypressdata() {

		}

		public void additem(ItemPress item) {
			Log.e("ad", "add one item");
			itemkeydata.add(item);
		}
	}

	/**
	 * The context must be a OneCategory, since it is cast to one for callbacks and for the
	 * placeholder bitmap; any other context throws ClassCastException here.
	 */
	public Onechannel(Context context, Boolean isfirstIn) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		classContext = context;
		IsFirstItem = isfirstIn;
		searchLink = classContext.getString(R.string.slide_show_search);
		main = (OneCategory) classContext;
		setupUIL(classContext);
		Log.e("image DIM", "scaledWidth :" + scaledWidth + ",scaledHeight : "
				+ scaledHeight);
	}

	/**
	 * Buttons join the row only after their delayed tasks run, so scrollContents is still empty
	 * when this returns. Every runnable is posted with the same 200 ms delay on one handler, and
	 * onPreExecute runs synchronously inside execute on the main thread. As a result, buttons are
	 * appended in lc.items order and each id equals its list position.
	 */
	public void populate(Xmlchannel.MainChannel lc) {

		channelName = lc.title;
		setTopBar();
		setContentScrollerBar();
		Log.e("chanell scroll", "in populate");
		for (Xmlchannel.ChannelItem item : lc.items) {

			showtype = " ";
			Log.e("channel", item.enclosurecontent);
			loadItemThumb(item);
		}

	}

	/**
	 * Padding on each side is the truncated scaledWidth times the current child count of
	 * scrollContents: at 330 px and 3 buttons, 990 px left and right. topTextFull becomes child 0
	 * and bottomScrollFull child 1, the order the up/down handlers rely on when they call
	 * getChildAt(1).
	 */
	public LinearLayout getOneRow() {
		int padi = ((int) scaledWidth * scrollContents.getChildCount());
		this.setPadding(padi, 0, padi, 0);
		this.addView(topTextFull);
		this.addView(bottomScrollFull);
		return this;

	}

	/**
	 * Initialises the shared ImageLoader singleton with a 100 ms load delay, RGB_565 decoding and
	 * disc caching; loadThumb passes the same options again on each displayImage call.
	 */
	private void setupUIL(Context context) {

		defaultOptions = new DisplayImageOptions.Builder()
				.delayBeforeLoading(100).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Zero-height, non-clickable strip whose only role is to fill child slot 0 of the row.
	 */
	private void setTopBar() {
		topTextFull = new LinearLayout(classContext);
		LayoutParams flParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 0);
		topTextFull.setLayoutParams(flParam);
		topTextFull.setClickable(false);
	}

	/**
	 * The nesting is bottomScrollFull > fullScroll > scrollContents. The up/down handlers walk
	 * exactly this chain through getParent and getChildAt, so changing it breaks row navigation.
	 */
	private void setContentScrollerBar() {
		bottomScrollFull = new LinearLayout(classContext);
		scrollContents = new LinearLayout(classContext);
		fullScroll = new HorizontalScrollView(classContext);
		LayoutParams flParam3 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		bottomScrollFull.setLayoutParams(flParam3);
		bottomScrollFull.setClickable(true);
		scrollContents.setLayoutParams(flParam3);
		fullScroll.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		fullScroll.setHorizontalScrollBarEnabled(false);
		fullScroll.setVerticalScrollBarEnabled(false);
		fullScroll.addView(scrollContents);
		bottomScrollFull.addView(fullScroll);

	}

	private void loadItemThumb(final Xmlchannel.ChannelItem oneItem) {
		Log.e("video", "loadItemThumb." + oneItem.enclosurecontent);
		showtype = oneItem.enclosurecontent;
		String icon = oneItem.icon;
		String enclosurecontent = oneItem.enclosurecontent;
		final SingleButton item = new SingleButton(classContext);
		String title = oneItem.title;
		String category = oneItem.category;
		String icon_full = oneItem.icon_full;
		String enclosure_url = oneItem.enclosure_url;
		String summary = oneItem.summary;
		String bdescription = oneItem.Bdescription;
		String id = oneItem.id;
		String highlight_url = oneItem.highlight_url;
		String highlight_content = oneItem.highlight_content;
		String icons1 = oneItem.icons1;
		String icons2 = oneItem.icons2;
		String icons3 = oneItem.icons3;

		// Density used for the 10 dp padding: density 2 gives 20 px on every side.
		float scale = getResources().getDisplayMetrics().density;

		item.setOrientation(LinearLayout.VERTICAL);
		LayoutParams flParam2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int oPadding = (int) (10 * scale);
		flParam2.setMargins(0, 0, 0, 0);
		flParam2.gravity = Gravity.CENTER;

		item.setLayoutParams(flParam2);
		item.fillData(title, category, icon, icon_full, enclosure_url,
				enclosurecontent, summary, id, highlight_url, highlight_content,
				bdescription, icons1, icons2, icons3);
		// The ImageView gets layout params only when DlImageTask.onPreExecute adds it to item,
		// which is also when item joins the row and can first take focus, so the listeners below
		// find those params set.
		final ImageView imageButton = new ImageView(classContext);
		item.setPadding(oPadding, oPadding, oPadding, oPadding);
		item.setClickable(true);
		// Captures the unfocused padding so that focus loss can restore it after focus gain has
		// set it to zero.
		item.setOnFocusChangeListener(new OnFocusChangeListener() {
			int iPadding = oPadding;

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				imageButton.requestLayout();
				if (hasFocus) {
					imageButton.getLayoutParams().height = Math
							.round(FocusTVscaledHeightThumb);
					imageButton.getLayoutParams().width = Math
							.round(FocusTVscaledWidthThumb);

					item.setPadding(0, 0, 0, 0);
					Log.e("video", "has focus");
					item.setBackgroundResource(R.drawable.custom_drop_shadow_drawable);
					// Mode 0 reports a focus change to the host; Enter and D-pad center report
					// mode 1 instead.
					main.OnTVGalleryItemSelected(oneItem, 0);
				} else {
					Log.e("video", "lost focus");
					item.setBackgroundResource(R.drawable.thumbnail_lowlight_shape);
					imageButton.getLayoutParams().height = Math
							.round(scaledHeight);
					imageButton.getLayoutParams().width = Math
							.round(scaledWidth);
					item.setPadding(iPadding, iPadding, iPadding, iPadding);
				}
			}
		});
		item.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_ENTER)
							|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
						main.OnTVGalleryItemSelected(oneItem, 1);
						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
						// Ids equal positions in scrollContents, so id - 1 is the left neighbour,
						// clamped at 0. On the first button, focus stays put and the key is still
						// consumed.
						int position = v.getId() - 1;
						if (position < 0) {
							position = 0;
						}
						if (scrollContents.getChildAt(position) instanceof SlideShowButton) {
							SlideShowButton sb = (SlideShowButton) scrollContents
									.getChildAt(position);
							sb.setFocusable(true);
							sb.requestFocus();
						}
						if (scrollContents.getChildAt(position) instanceof SingleButton) {
							SingleButton sb = (SingleButton) scrollContents
									.getChildAt(position);
							sb.setFocusable(true);
							sb.requestFocus();
						}
						if (scrollContents.getChildAt(position) instanceof Button) {
							Button sb = (Button) scrollContents
									.getChildAt(position);
							sb.setFocusable(true);
							sb.requestFocus();
						}

						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
						// Clamped to the last index, so on the last button focus stays where it
						// is; the key is still consumed.
						int position = v.getId() + 1;
						if (position > scrollContents.getChildCount() - 1) {
							position = scrollContents.getChildCount() - 1;
						}
						if (scrollContents.getChildAt(position) instanceof SlideShowButton) {
							SlideShowButton sb = (SlideShowButton) scrollContents
									.getChildAt(position);
							sb.setFocusable(true);
							sb.setFocusableInTouchMode(true);
							sb.requestFocus();
						}
						if (scrollContents.getChildAt(position) instanceof SingleButton) {
							SingleButton sb = (SingleButton) scrollContents
									.getChildAt(position);
							sb.setFocusable(true);
							sb.setFocusableInTouchMode(true);
							sb.requestFocus();
						}
						if (scrollContents.getChildAt(position) instanceof Button) {
							Button sb = (Button) scrollContents
									.getChildAt(position);
							sb.setFocusable(true);
							sb.setFocusableInTouchMode(true);
							sb.requestFocus();
						}
						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP)) {

						// Move focus to the first item of the previous row
						LinearLayout All = (LinearLayout) ((HorizontalScrollView) ((LinearLayout) v
								.getParent()).getParent()).getParent();

						// The getParent chain climbs from the button through scrollContents,
						// fullScroll and bottomScrollFull to this button's row; the row's parent
						// holds all rows.
						Onechannel rootScroll = (Onechannel) All.getParent();
						LinearLayout rootHolder = (LinearLayout) rootScroll
								.getParent();
						// Rows are found by using the id as an index into rootHolder, so each
						// row's id must equal its position there. Clamping at 0 means pressing up
						// on the top row refocuses that row's own first button.
						int position = rootScroll.getId() - 1;
						if (position < 0) {
							position = 0;
						}
						Onechannel targetRow = (Onechannel) rootHolder
								.getChildAt(position);
						// The row takes focus first; its first button is focused afterwards
						// through the handler.
						targetRow.setFocusable(true);
						targetRow.setFocusableInTouchMode(true);
						targetRow.requestFocus();

						// Child 1 is bottomScrollFull as attached by getOneRow; from there come
						// fullScroll, then scrollContents, whose child 0 is the row's first
						// button.
						LinearLayout lv = (LinearLayout) targetRow.getChildAt(1);
						HorizontalScrollView hv = (HorizontalScrollView) lv
								.getChildAt(0);
						LinearLayout sv = (LinearLayout) hv.getChildAt(0);
						nextCSFocus = sv.getChildAt(0);
						// Posting defers the button focus until this key event has finished, so it
						// lands after the row's own requestFocus.
						handler.post(rNextCSFocus);

						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {

						// Move focus to the first item of the next row
						LinearLayout All = (LinearLayout) ((HorizontalScrollView) ((LinearLayout) v
								.getParent()).getParent()).getParent();

						Onechannel rootScroll = (Onechannel) All.getParent();
						LinearLayout rootHolder = (LinearLayout) rootScroll
								.getParent();

						// Clamped to the last row, so pressing down on the bottom row returns
						// focus to that row's own first button.
						int position = rootScroll.getId() + 1;
						if (position > rootHolder.getChildCount() - 1) {
							position = rootHolder.getChildCount() - 1;
						}
						Onechannel targetRow = (Onechannel) rootHolder
								.getChildAt(position);
						targetRow.setFocusable(true);
						targetRow.setFocusableInTouchMode(true);
						targetRow.requestFocus();

						LinearLayout lv = (LinearLayout) targetRow.getChildAt(1);
						HorizontalScrollView hv = (HorizontalScrollView) lv
								.getChildAt(0);
						LinearLayout sv = (LinearLayout) hv.getChildAt(0);
						nextCSFocus = sv.getChildAt(0);
						handler.post(rNextCSFocus);
						return true;
					}

				}
				return false;
			}
		});
		// Runs 200 ms after loadItemThumb; only then is the button added to the row.
		Runnable r = new Runnable() {
			@Override
			public void run() {

				new DlImageTask(icon, imageButton, item).execute();

			}
		};

		handler.postDelayed(r, 200);
	}

	/**
	 * Variant that puts a bare ImageView straight into scrollContents, with its id set to its
	 * index, instead of wrapping it in a SingleButton.
	 */
	protected class DlSlideImageTask extends AsyncTask<Void, Void, Bitmap> {
		Bitmap temp = null;
		String uri = null;
		ImageView imageButton = null;

		public DlSlideImageTask(String uriIn, ImageView imageButtonIn) {
			uri = uriIn;
			imageButton = imageButtonIn;
		}

		@Override
		protected void onPreExecute() {

			// Placeholder from the host, stretched to the unfocused thumbnail size.
			temp = getResizedBitmap(main.getPlaceholder());
			imageButton.setImageBitmap(temp);
			imageButton.setId(scrollContents.getChildCount());
			scrollContents.addView(imageButton);

		}

		@Override
		protected Bitmap doInBackground(Void... param) {

			return downloadImage(uri);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			imageButton.setImageBitmap(result);
			loadThumb(uri, imageButton);
		}

		/**
		 * Returns the placeholder built in onPreExecute, so doInBackground does no network work
		 * and the real image arrives through loadThumb.
		 */
		private Bitmap downloadImage(String URL) {

			return temp;
		}
	}

	protected class DlImageTask extends AsyncTask<Void, Void, Bitmap> {
		Bitmap temp = null;
		String uri = null;
		ImageView imageButton = null;
		SingleButton item;

		public DlImageTask(String uriIn, ImageView imageButtonIn,
				SingleButton sb) {
			uri = uriIn;
			imageButton = imageButtonIn;
			item = sb;
		}

		@Override
		protected void onPreExecute() {

			// The id and the keymap and litem keys all read the child count before addView, so the
			// nth button gets n, starting at 0.
			temp = getResizedBitmap(main.getPlaceholder());
			imageButton.setImageBitmap(temp);
			item.addView(imageButton);
			item.setId(scrollContents.getChildCount());
			keymap.put(scrollContents.getChildCount(), 0);

			// Only the row's first button, and only when the row was built with isfirstIn true,
			// starts at the focused size and asks for focus.
			if (scrollContents.getChildCount() == 0 && IsFirstItem == true) {

				imageButton.getLayoutParams().height = Math
						.round(FocusTVscaledHeightThumb);
				imageButton.getLayoutParams().width = Math
						.round(FocusTVscaledWidthThumb);

				IsFirstItem = false;
				item.requestFocus();
			}
			litem.put(scrollContents.getChildCount(), item);
			Log.e("ITEMIDS", "ID" + item.getId());
			scrollContents.addView(item);
		}

		@Override
		protected Bitmap doInBackground(Void... param) {

			return downloadImage(uri);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Shows the bitmap from doInBackground, which is the placeholder again, then hands the
			// URI to the image loader for the real thumbnail.
			imageButton.setImageBitmap(result);
			loadThumb(uri, imageButton);
		}

		private Bitmap downloadImage(String URL) {

			return temp;
		}
	}

	/**
	 * On completion, the loaded bitmap is stretched to scaledWidth by scaledHeight before it is
	 * shown. The other callbacks do nothing, so on failure or cancel the view keeps what it
	 * already showed.
	 */
	private void loadThumb(String url, ImageView iv) {
		imageLoader.displayImage(url, iv, defaultOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap resultBitmap) {
						iv.setImageBitmap(getResizedBitmap(resultBitmap));
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
	}

	/**
	 * Stretches bm to exactly scaledWidth x scaledHeight without keeping its aspect ratio: it is
	 * drawn centred on the target's middle, then scaled about that middle by target over source
	 * per axis. Example with a 165 x 92 target and a 330 x 184 source: the ratio is 0.5 and it is
	 * drawn at (-82.5, -46). Scaling about (82.5, 46) maps its left edge to 82.5 + (-165) * 0.5 =
	 * 0 and its right edge to 165.
	 */
	public Bitmap getResizedBitmap(Bitmap bm) {

		int width = Math.round(scaledWidth);
		int height = Math.round(scaledHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		float ratioX = scaledWidth / bm.getWidth();
		float ratioY = scaledHeight / bm.getHeight();
		float middleX = scaledWidth / 2.0f;
		float middleY = scaledHeight / 2.0f;
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bm, middleX - bm.getWidth() / 2,
				middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		return scaledBitmap;
	}

	/**
	 * Focusable row cell that carries the channel item's metadata; fillData copies fourteen
	 * strings and leaves rental_type and rental_price null.
	 */
	public static class SingleButton extends LinearLayout {
		public String title = null;
		public String category = null;
		public String summary = null;
		public String icon = null;
		public String icon_full = null;
		public String enclosure_url = null;
		public String rental_type = null;
		public String enclosurecontent = null;
		public String rental_price = null;
		public String id = null;
		public String highlight_url = null;
		public String highlight_content = null;
		public String Bdescription = null;
		public String icons1 = null;
		public String icons2 = null;
		public String icons3 = null;

		public SingleButton(Context context) {
			super(context);

		}

		public SingleButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void fillData(String titleIn, String categoryIn, String iconIn,
				String icon_fullIn, String enclosure_urlIn,
				String enclosurecontentIn, String summaryIn, String idIn,
				String highlight_urlIn, String highlight_contentIn,
				String BdescriptionIn, String icons1In, String icons2In,
				String icons3In) {
			title = titleIn;
			icon = iconIn;
			icon_full = icon_fullIn;
			category = categoryIn;
			enclosure_url = enclosure_urlIn;
			enclosurecontent = enclosurecontentIn;
			summary = summaryIn;
			id = idIn;
			highlight_url = highlight_urlIn;
			highlight_content = highlight_contentIn;
			Bdescription = BdescriptionIn;
			icons1 = icons1In;
			icons2 = icons2In;
			icons3 = icons3In;
		}

		public SingleButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
	}

	/**
	 * Cell type for slideshow entries, holding six strings; the left and right key handlers also
	 * accept it as a focus target.
	 */
	public static class SlideShowButton extends LinearLayout {
		public String title = null;
		public String description = null;
		public String sd_img = null;
		public String hd_img = null;
		public String url = null;
		public String content = null;

		public SlideShowButton(Context context) {
			super(context);

		}

		public SlideShowButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void fillData(String t, String d, String sd, String hd,
				String u, String c) {
			title = t;
			description = d;
			sd_img = sd;
			hd_img = hd;
			url = u;
			content = c;

		}

		public SlideShowButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
	}
}
