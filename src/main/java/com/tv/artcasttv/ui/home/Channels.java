/*
 * Builds one horizontally scrolling row of image items from a parsed channel, for either a mobile
 * layout (APP_MODE 1) or a TV layout (APP_MODE 2). populate picks the thumbnail size from the mode
 * and the channel title, builds the title bar and the scroller, then schedules one delayed
 * AsyncTask per item. Each task puts a SingleButton holding the item's data and an ImageView into
 * scrollContents, shows a placeholder, and then hands the URI to the shared image loader, which
 * rescales the result. In TV mode, key listeners move focus inside the row with wrap-around and
 * across rows by treating view ids as indexes in their parent layout. In mobile mode, a touch or
 * click passes the item to a fragment. getOneRow or getLastRow must run after populate, because
 * they attach the views populate creates.
 */
package com.tv.artcasttv.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tv.artcasttv.ArtcastHome;
import com.tv.artcasttv.R;
import com.tv.artcasttv.data.Xmlchannel;
import com.tv.artcasttv.ui.CategoryFragment;

public class Channels extends LinearLayout {

	/**
	 * Set by setupUIL to the process-wide ImageLoader instance, and used by loadThumb for every
	 * item in the row.
	 */
	ImageLoader imageLoader;
	DisplayImageOptions defaultOptions;
	Context classContext = null;
	/**
	 * Row index passed to populate.
	 */
	int Row = 0;
	/**
	 * Set only by the three-argument constructor; the other constructors leave it at 0.
	 */
	int GRID_TYPE = 0;
	HorizontalScrollView fullScroll = null;
	LinearLayout topTextFull = null;
	LinearLayout topTextLeft = null;
	LinearLayout bottomScrollFull = null;
	LinearLayout scrollContents = null;
	String channelName = null;
	String searchLink = null;
	TextView leftText = null;
	/**
	 * View that rNextCSFocus will focus. The up and down key handling assigns it just before
	 * posting the runnable.
	 */
	View nextCSFocus = null;
	Handler handler = new Handler();
	ArtcastHome main;

	/**
	 * Posted to handler instead of being run directly, so the focus change happens on a later pass
	 * of the main loop and not inside the key callback that triggered it.
	 */
	Runnable rNextCSFocus = new Runnable() {
		public void run() {
			if (nextCSFocus != null) {
				nextCSFocus.setFocusable(true);
				nextCSFocus.setFocusableInTouchMode(true);
				nextCSFocus.requestFocus();
			}
		}
	};

	/**
	 * Source proportions of a carousel image. The mobile carousel is as wide as the screen and
	 * keeps this ratio, e.g. a 1080 px screen gives 1080 * 500 / 1280 = 421.875 px of height.
	 */
	float CarouselIconWidth = 1280;
	float CarouselIconHeight = 500;
	float scaledWidthCarousel = ArtcastHome.Screenwidth;
	float scaledHeightCarousel = ((ArtcastHome.Screenwidth
			* CarouselIconHeight) / CarouselIconWidth);
	/**
	 * Default item size in density-independent units converted to pixels, e.g. density 2 gives 360
	 * x 200 px. Field initialisers read the static ArtcastHome values when the object is
	 * constructed, so those values must already be set.
	 */
	float scaledWidth = 180 * ArtcastHome.logicalDensity;
	float scaledHeight = 100 * ArtcastHome.logicalDensity;

	/**
	 * On TV, a thumbnail grows from 165 x 92 to 186 x 104 dp while focused, and shrinks back when
	 * focus leaves.
	 */
	float TVscaledWidthThumb = 165 * ArtcastHome.logicalDensity;
	float TVscaledHeightThumb = 92 * ArtcastHome.logicalDensity;
	float FocusTVscaledWidthThumb = 186 * ArtcastHome.logicalDensity;
	float FocusTVscaledHeightThumb = 104 * ArtcastHome.logicalDensity;

	/**
	 * On TV, a carousel item grows from 700 x 235 to 780 x 255 dp while focused.
	 */
	float TVscaledWidthCarousel = 700 * ArtcastHome.logicalDensity;
	float TVscaledHeightCarousel = 235 * ArtcastHome.logicalDensity;
	float FocusTVscaledWidthCarousel = 780 * ArtcastHome.logicalDensity;
	float FocusTVscaledHeightCarousel = 255 * ArtcastHome.logicalDensity;

	/**
	 * Colour applied by setLeftText. TV mode replaces it with grey in the constructors.
	 */
	String textColor = "#ffffff";
	/**
	 * Reset for each item in populate, then set by loadItemThumb to that item's enclosure content.
	 */
	String showtype = "";
	// 1: mobile layout, 2: TV layout
	int APP_MODE = 1;

	/**
	 * Mobile or TV constructor. In mode 2 the context is cast to ArtcastHome, so passing any other
	 * Context throws ClassCastException.
	 */
	public Channels(Context context, int appMode) {
		super(context);
		classContext = context;
		APP_MODE = appMode;

		if (APP_MODE == 2) {
			main = (ArtcastHome) classContext;
			textColor = "#737373";
		}

		this.setOrientation(VERTICAL);

		searchLink = classContext.getString(R.string.slide_show_search);

		setupUIL(classContext);

	}

	/**
	 * Same as the two-argument constructor, but also records a grid type.
	 */
	public Channels(Context context, int appMode, int gridType) {
		super(context);

		GRID_TYPE = gridType;

		classContext = context;
		APP_MODE = appMode;

		if (APP_MODE == 2) {
			main = (ArtcastHome) classContext;
			textColor = "#737373";
		}

		this.setOrientation(VERTICAL);

		searchLink = classContext.getString(R.string.slide_show_search);

		setupUIL(classContext);

	}

	/**
	 * Layout-inflation constructor. APP_MODE stays at 1, yet the context is always cast to
	 * ArtcastHome, so it must be that activity.
	 */
	public Channels(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOrientation(VERTICAL);

		classContext = context;

		searchLink = classContext.getString(R.string.slide_show_search);

		main = (ArtcastHome) classContext;
		setupUIL(classContext);

	}

	/**
	 * Styled inflation constructor, with the same ArtcastHome requirement as the one above.
	 */
	public Channels(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.setOrientation(VERTICAL);

		classContext = context;

		searchLink = classContext.getString(R.string.slide_show_search);

		main = (ArtcastHome) classContext;
		setupUIL(classContext);

	}

	public void populate(Xmlchannel.MainChannel rssChannel, int row) {
		// update UI
		channelName = rssChannel.title;

		Row = row;

		// Choose the item size by mode and title. In TV mode, a "Carousel" row uses the 700 x 235
		// dp size and any other row uses 165 x 92 dp. In mobile mode only "Carousel" changes size,
		// to screen width by ratio height; other mobile rows keep the 180 x 100 dp default.
		if (APP_MODE == 2 && "Carousel".equals(rssChannel.title)) {
			Log.e("tv", "TVscaledWidthCarousel : " + TVscaledWidthCarousel);
			scaledWidth = TVscaledWidthCarousel;
			scaledHeight = TVscaledHeightCarousel;
		} else if (APP_MODE == 2 && !"Carousel".equals(rssChannel.title)) {
			scaledWidth = TVscaledWidthThumb;
			scaledHeight = TVscaledHeightThumb;
		}

		if (APP_MODE == 1 && "Carousel".equals(rssChannel.title)) {
			scaledWidth = scaledWidthCarousel;
			scaledHeight = scaledHeightCarousel;
		}

		Log.e("channel", scaledWidth + "," + scaledHeight + ","
				+ ArtcastHome.Screenheight + "," + scaledHeightCarousel + ","
				+ scaledWidthCarousel);

		// Both builders run before the item loop because the delayed tasks add into
		// scrollContents. setContentScrollerBar calls channelName.equals, so the channel title
		// must not be null. A second populate call replaces these views with new ones.
		setContentScrollerBar();
		setTopBar();
		Log.e("chanell scroll", "in populate" + APP_MODE);
		// Each item is posted with the same 200 ms delay, and same-time messages run in posting
		// order. Items are therefore added in list order, and their ids match their positions.
		for (Xmlchannel.ChannelItem oneItem : rssChannel.items) {
			showtype = "";
			Log.e("chanell scroll", oneItem.enclosurecontent);
			loadItemThumb(oneItem);
		}

	}

	/**
	 * Sets the row's side padding to item count times item width, e.g. 4 items at 180 px gives 720
	 * px on each side. The count only includes items already added by DlImageTask.onPreExecute,
	 * which runs at least 200 ms after populate schedules it.
	 */
	public LinearLayout getOneRow() {
		int width = scrollContents.getChildCount() * (int) scaledWidth;
		this.setPadding(width, 0, width, 0);
		// Named rows get the title bar. Unnamed and "Carousel" rows get a 0 x 0 placeholder
		// instead, so bottomScrollFull is always child 1. The up and down key handling finds a
		// row's scroller through getChildAt(1).
		if (!channelName.equals("") && !channelName.equals("Carousel")) {
			this.addView(topTextFull);
		} else {
			LinearLayout emptyTop = new LinearLayout(classContext);
			emptyTop.setLayoutParams(new LayoutParams(0, 0));
			this.addView(emptyTop);
		}
		this.addView(bottomScrollFull);
		return this;
	}

	/**
	 * Like getOneRow, but with no header, so bottomScrollFull is the only child. The width is
	 * rounded here rather than truncated.
	 */
	public LinearLayout getLastRow() {
		int width = scrollContents.getChildCount() * Math.round(scaledWidth);
		this.setPadding(width, 0, width, 0);
		this.addView(bottomScrollFull);
		return this;
	}

	/**
	 * Images are decoded as RGB_565, cached on disk, and delayed 100 ms before loading. init is
	 * called on the shared instance every time a Channels is constructed.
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
	 * Builds the title bar: a full-width container with weight 0.1 holding one weighted inner
	 * layout and its TextView.
	 */
	private void setTopBar() {
		topTextFull = new LinearLayout(classContext);
		topTextLeft = new LinearLayout(classContext);
		leftText = new TextView(classContext);

		// Text size is in scaled pixels. The colour and typeface set here are overwritten by
		// setLeftText whenever the title is shown.
		leftText.setTextSize(20);
		leftText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		if (APP_MODE == 1) {
			leftText.setTextColor(getResources().getColor(android.R.color.white));
		} else {
			leftText.setTextColor(getResources().getColor(android.R.color.black));
		}

		LayoutParams LTF = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 0.1f);
		topTextFull.setLayoutParams(LTF);
		topTextFull.setClickable(false);

		// A 5 dp side margin converted to pixels for the current density.
		int px = (int) (5 * getResources().getDisplayMetrics().density);
		LayoutParams LTL = new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f/* weight here */);
		LTL.setMargins(px, 0, px, 0);

		topTextLeft.setLayoutParams(LTL);
		topTextLeft.setClickable(false);
		topTextLeft.addView(leftText);
		topTextFull.addView(topTextLeft);
	}

	/**
	 * Nests scrollContents inside fullScroll inside bottomScrollFull. The key handlers climb this
	 * exact chain with getParent (item to scrollContents to HorizontalScrollView to
	 * bottomScrollFull to Channels), so changing the nesting breaks focus movement between rows.
	 */
	private void setContentScrollerBar() {
		
		int px = (int) (10 * getResources().getDisplayMetrics().density);
		bottomScrollFull = new LinearLayout(classContext);
		scrollContents = new LinearLayout(classContext);
		fullScroll = new HorizontalScrollView(classContext);

		LayoutParams BSLL = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Every layout gets a 10 dp bottom gap; TV mode also adds a 10 dp left inset.
		if (APP_MODE == 1) {
			BSLL.setMargins(0, 0, 0, px);
		} else {
			BSLL.setMargins(px, 0, 0, px);
		}

		// An empty channel name, as used for category grids, centres the row.
		if (channelName.equals("")) {
			BSLL.gravity = Gravity.CENTER;
		}
		bottomScrollFull.setLayoutParams(BSLL);
		bottomScrollFull.setClickable(true);

		// The same LayoutParams object is shared by bottomScrollFull and scrollContents, so any
		// later change to it affects both views.
		scrollContents.setLayoutParams(BSLL);

		FrameLayout.LayoutParams SCLL = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (channelName.equals("")) {
			SCLL.gravity = Gravity.CENTER;
		}
		fullScroll.setLayoutParams(SCLL);
		fullScroll.setHorizontalScrollBarEnabled(false);
		fullScroll.setVerticalScrollBarEnabled(false);

		fullScroll.addView(scrollContents);

		bottomScrollFull.addView(fullScroll);
	}

	/**
	 * Formats a position label from the item's id, e.g. id 0 in a row of 4 gives "01 | 04". The
	 * text actually shown is only the channel name.
	 */
	private void updateText(boolean isNotImageChanged, SingleButton lv) {
		StringBuilder sb = new StringBuilder();

		int selectedImagePosition = lv.getId();
		if (isNotImageChanged) {
			sb.append(String.format("%02d", (selectedImagePosition + 1))
					+ " | "
					+ String.format("%02d", (scrollContents.getChildCount())))
					.toString();
		}

		setLeftText(channelName);
	}

	/**
	 * Same as the SingleButton overload, for slideshow buttons.
	 */
	private void updateText(boolean isNotImageChanged, SlideShowButton lv) {
		StringBuilder sb = new StringBuilder();

		int selectedImagePosition = lv.getId();
		if (isNotImageChanged) {
			sb.append(String.format("%02d", (selectedImagePosition + 1))
					+ " | "
					+ String.format("%02d", (scrollContents.getChildCount())))
					.toString();
		}

		setLeftText(channelName);
	}

	/**
	 * Called once per finished item in non-carousel rows, so the title is reapplied each time.
	 */
	private void updateText() {
		setLeftText(channelName);
	}

	/**
	 * Parses textColor and loads avenir.ttf from assets on every call. An unparsable colour string
	 * makes Color.parseColor throw.
	 */
	private void setLeftText(String left) {
		leftText.setText(left);
		leftText.setTextColor(Color.parseColor(textColor));
		Typeface font = Typeface.createFromAsset(classContext.getAssets(),
				"avenir.ttf");
		leftText.setTypeface(font);
	}

	/**
	 * Builds one item view with its listeners and schedules its image task. In the "Recently
	 * Watched" channel, carousel-type items use the small icon. If that icon is null, the item is
	 * skipped entirely, so no view is added for it and later ids stay contiguous.
	 */
	private void loadItemThumb(final Xmlchannel.ChannelItem oneItem) {
		Log.e("video", "loadItemThumb." + oneItem.enclosurecontent);
		showtype = oneItem.enclosurecontent;
		String iconPath = oneItem.icon;
		if (channelName.equals("Recently Watched")
				&& oneItem.type.equals("Carousel")) {
			iconPath = oneItem.icon_small;
			if (iconPath == null)
				return;
			Log.e("smallIcon", iconPath);
		}
		// Item fields are copied into final locals so the listeners and the delayed task can
		// capture them.
		final String title = oneItem.title;
		final String category = oneItem.category;
		final String icon = iconPath;
		final String icon_full = oneItem.icon_full;
		final String enclosure_url = oneItem.enclosure_url;
		final String enclosurecontent = oneItem.enclosurecontent;

		final String summary = oneItem.summary;
		final String Bdescription = oneItem.Bdescription;
		final String id = oneItem.id;
		final String highlight_url = oneItem.highlight_url;
		final String highlight_content = oneItem.highlight_content;

		final String icons1 = oneItem.icons1;
		final String icons2 = oneItem.icons2;
		final String icons3 = oneItem.icons3;

		// The SingleButton carries the item's data. Its id is assigned later in
		// DlImageTask.onPreExecute.
		final SingleButton Item = new SingleButton(classContext);

		Item.setOrientation(VERTICAL);
		LayoutParams ltButtons = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ltButtons.gravity = Gravity.CENTER;
		// 4 dp of padding around the image. TV focus removes it so the enlarged image and its
		// shadow fill the button.
		int px = (int) (4 * getResources().getDisplayMetrics().density);
		ltButtons.setMargins(0, 0, 0, 0);
		Item.setLayoutParams(ltButtons);

		Item.setPadding(px, px, px, px);

		Item.fillData(title, category, icon, icon_full, enclosure_url,
				enclosurecontent, summary, id, highlight_url, highlight_content,
				Bdescription, icons1, icons2, icons3);

		LayoutParams ltImage = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ImageView imageButton = new ImageView(classContext);
		imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		imageButton.setLayoutParams(ltImage);

		Item.setClickable(true);
		Item.setFocusable(true);
		Item.setFocusableInTouchMode(true);

		// In TV mode, gaining focus enlarges the image to the focus size, drops the padding and
		// sets a drop-shadow background. Losing focus restores the normal size and padding and
		// ends with the lowlight background. In mobile mode, only unnamed category rows react, by
		// reporting the focused item to CategoryFragment.
		Item.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ViewGroup.LayoutParams layoutParams = imageButton
						.getLayoutParams();
				if (hasFocus) {
					Log.e("channel", "has focus");
					if (APP_MODE == 2) {

						Log.e("channel", "TV");

						if (channelName.equals("Carousel")) {
							layoutParams.height = Math
									.round(FocusTVscaledHeightCarousel);
							layoutParams.width = Math
									.round(FocusTVscaledWidthCarousel);

						} else {
							layoutParams.height = Math
									.round(FocusTVscaledHeightThumb);
							layoutParams.width = Math
									.round(FocusTVscaledWidthThumb);
						}

						imageButton.setLayoutParams(layoutParams);

						Item.setPadding(0, 0, 0, 0);
						Item.setBackgroundResource(R.drawable.custom_drop_shadow_drawable);

					} else if (APP_MODE == 1
							&& channelName.equals("")) {
						CategoryFragment.getInstance().OnItemFocused(oneItem);
					}

				} else {
					Log.e("channel", "lost hasfocus");

					imageButton.requestLayout();
					if (APP_MODE == 2) {
						if (channelName.equals("Carousel")) {
							layoutParams.height = Math
									.round(TVscaledHeightCarousel);
							layoutParams.width = Math
									.round(TVscaledWidthCarousel);

							Item.setBackgroundResource(R.drawable.custom_drop_shadow_drawable);

						} else {
							layoutParams.height = Math
									.round(TVscaledHeightThumb);
							layoutParams.width = Math.round(TVscaledWidthThumb);
						}

						Item.setPadding(px, px, px, px);
						imageButton.setLayoutParams(layoutParams);

						Item.setBackgroundResource(R.drawable.thumbnail_lowlight_shape);

					}
				}
			}
		});

		if (APP_MODE == 2) {

			// TV key navigation. Only ACTION_DOWN events are handled; any other action returns
			// false so the default handling still runs.
			Item.setOnKeyListener(new OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {

					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						LinearLayout childLayout = null;

						int whichChild = 0;
						// Centre or Enter opens the item through the activity, passing the channel
						// name along with it.
						if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
								|| keyCode == KeyEvent.KEYCODE_ENTER) {
							main.OnTVItemSelected(oneItem, channelName);
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							// Item ids equal their positions, so left means id - 1, wrapping from
							// the first item to the last, e.g. 5 items with id 0 focused moves to
							// child 4. Carousel rows are then scrolled to centre the new item.
							whichChild = v.getId() - 1;
							if (whichChild < 0.0) {
								whichChild = scrollContents.getChildCount() - 1;
							}
							if (scrollContents.getChildAt(whichChild) instanceof SingleButton) {
								SingleButton tempFocus = (SingleButton) scrollContents
										.getChildAt(whichChild);
								tempFocus.setFocusable(true);
								tempFocus.requestFocus();
								HorizontalScrollView hsv = (HorizontalScrollView) scrollContents
										.getParent();
								CenterScrollForHorizontalScroll(tempFocus, hsv);
							}
							if (scrollContents.getChildAt(whichChild) instanceof Button) {
								Button tempFocus = (Button) scrollContents
										.getChildAt(whichChild);
								tempFocus.setFocusable(true);
								tempFocus.requestFocus();
							}
							return true;
						}

						else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							// Right means id + 1, wrapping past the end, e.g. id 4 of 5 items
							// moves to child 0.
							whichChild = v.getId() + 1;
							if (whichChild > scrollContents.getChildCount() - 1) {
								whichChild = 0;
							}
							if (scrollContents.getChildAt(whichChild) instanceof SingleButton) {
								SingleButton tempFocus = (SingleButton) scrollContents
										.getChildAt(whichChild);
								tempFocus.setFocusable(true);
								tempFocus.requestFocus();
								HorizontalScrollView hsv = (HorizontalScrollView) scrollContents
										.getParent();
								CenterScrollForHorizontalScroll(tempFocus, hsv);
							}
							if (scrollContents.getChildAt(whichChild) instanceof Button) {
								Button tempFocus = (Button) scrollContents
										.getChildAt(whichChild);
								tempFocus.setFocusable(true);
								tempFocus.requestFocus();
							}
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							Log.e("Channels", "up key");

							// Climbs from the item to the list that holds the rows. This relies on
							// each row's id equalling its index in that list, and aims at the row
							// above.
							if (v instanceof SingleButton) {

								LinearLayout cGroup = (LinearLayout) v
										.getParent();// scrollContents
								HorizontalScrollView hsv = (HorizontalScrollView) cGroup
										.getParent();// scroll view
								Channels channelRow = (Channels) ((LinearLayout) hsv
										.getParent()).getParent();// channel
								childLayout = (LinearLayout) channelRow
										.getParent();
								whichChild = channelRow.getId() - 1;
								Log.e("Channels",
										"instanceof Channels up");
							} else if (v instanceof ImageButton
									|| v instanceof Button
									|| v instanceof LinearLayout) {
								childLayout = (LinearLayout) v.getParent();
								whichChild = v.getId() - 1;
								Log.e("Channels",
										"not an instanceof Channels up"
												+ whichChild);
							} else {
								whichChild = 0;
							}
							if (childLayout == null)
								return true;

							// Negative targets are clamped to the first child.
							if (whichChild < 0)
								whichChild = 0;

							// When the target index is between 3 and 5 and is an empty
							// LinearLayout, up to three empty ones are stepped over. For example,
							// if index 4 and then 3 are empty, the search moves to 2, and if that
							// is also empty it moves to 1.
							if (childLayout.getChildAt(whichChild) instanceof LinearLayout) {
								if ((whichChild >= 3)
										&& (whichChild < 6)
										&& getViewCount(childLayout
												.getChildAt(whichChild)) == 0) {

									whichChild = whichChild - 1;
									Log.e("Channels",
											"up key 1 : " + whichChild);
									if (childLayout.getChildAt(whichChild) instanceof LinearLayout
											&& getViewCount(childLayout
													.getChildAt(whichChild)) == 0) {
										whichChild = whichChild - 1;
										Log.e("Channels",
												"up key 2 : " + whichChild);
										if (childLayout.getChildAt(whichChild) instanceof LinearLayout
												&& getViewCount(childLayout
														.getChildAt(whichChild)) == 0) {
											whichChild = whichChild - 1;
											Log.e("Channels", "up key 3 : "
													+ whichChild);
										}
									}
								}
							}

							// Buttons get focus through the posted runnable. A Channels row
							// instead focuses its first item, reached through child 1
							// (bottomScrollFull), its scroll view and then scrollContents, and is
							// centred if it is a carousel.
							if (childLayout.getChildAt(whichChild) instanceof ImageButton) {
								nextCSFocus = childLayout
										.getChildAt(whichChild);
								handler.post(rNextCSFocus);
							} else if (childLayout.getChildAt(whichChild) instanceof Button) {
								nextCSFocus = childLayout
										.getChildAt(whichChild);
								handler.post(rNextCSFocus);
							} else if (childLayout.getChildAt(whichChild) instanceof Channels) {
								Channels tempFocus = (Channels) childLayout
										.getChildAt(whichChild);
								tempFocus.setFocusable(true);
								tempFocus.setFocusableInTouchMode(true);
								tempFocus.requestFocus();
								HorizontalScrollView hsv = (HorizontalScrollView) ((LinearLayout) tempFocus
										.getChildAt(1)).getChildAt(0);
								LinearLayout scrollContents = (LinearLayout) hsv
										.getChildAt(0);
								nextCSFocus = scrollContents.getChildAt(0);
								handler.post(rNextCSFocus);
								CenterScrollForHorizontalScroll(nextCSFocus,
										hsv);
							}
							return true;
						}

						else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

							// Same climb as the up key, but aiming at the next row. The target is
							// clamped to the last index in the list.
							if (v instanceof SingleButton) {

								LinearLayout cGroup = (LinearLayout) v
										.getParent();// scrollContents
								HorizontalScrollView hsv = (HorizontalScrollView) cGroup
										.getParent();// scroll view
								Channels channelRow = (Channels) ((LinearLayout) hsv
										.getParent()).getParent();// channel
								childLayout = (LinearLayout) channelRow
										.getParent();
								whichChild = channelRow.getId() + 1;
								Log.e("Channels", "instanceof Channels down"
										+ whichChild);
							} else if (v instanceof ImageButton
									|| v instanceof Button
									|| v instanceof LinearLayout) {
								Log.e("Channels",
										"not an instanceof Channels down");
								childLayout = (LinearLayout) v.getParent();
								whichChild = v.getId() + 1;
							} else {
								whichChild = 0;
							}

							Log.e("Channels", " : type of view : "
									+ v.getClass().getName());

							if (childLayout == null)
								return true;
							if (whichChild > childLayout.getChildCount() - 1) {
								whichChild = childLayout.getChildCount() - 1;
							}
							Log.e("Channels",
									"down key " + childLayout.getChildCount()
											+ "," + whichChild);
							// From index 3 upward, up to three empty LinearLayouts are skipped
							// going down. Both conditions are always evaluated, but getViewCount
							// has no side effects.
							if (childLayout.getChildAt(whichChild) instanceof LinearLayout) {
								if ((whichChild >= 3)
										& (getViewCount(childLayout
												.getChildAt(whichChild)) == 0)) {
									Log.e("Channels", "down key 1 : "
											+ whichChild);
									whichChild++;
									if (childLayout.getChildAt(whichChild) instanceof LinearLayout
											&& getViewCount(childLayout
													.getChildAt(whichChild)) == 0) {
										whichChild++;
										Log.e("Channels", "down key 2 : "
												+ whichChild);
										if (childLayout.getChildAt(whichChild) instanceof LinearLayout
												&& getViewCount(childLayout
														.getChildAt(whichChild)) == 0) {
											whichChild++;
											Log.e("Channels", "down key 3 : "
													+ whichChild);
										}
									}
								}
							}
							Log.e("Channels", "down key after"
									+ childLayout.getChildCount() + ","
									+ whichChild);
							// The focus target is chosen the same way as for the up key, except
							// that a newly focused row is not re-centred.
							if (childLayout.getChildAt(whichChild) instanceof ImageButton) {
								nextCSFocus = childLayout
										.getChildAt(whichChild);
								handler.post(rNextCSFocus);
								Log.e("Channels", "down key search");
							} else if (childLayout.getChildAt(whichChild) instanceof Button) {
								nextCSFocus = childLayout
										.getChildAt(whichChild);
								handler.post(rNextCSFocus);
							} else if (childLayout.getChildAt(whichChild) instanceof Channels) {
								Channels tempFocus = (Channels) childLayout
										.getChildAt(whichChild);
								tempFocus.setFocusable(true);
								tempFocus.setFocusableInTouchMode(true);
								tempFocus.requestFocus();
								Log.e("Channels", "down key channel row");
								HorizontalScrollView hsv = (HorizontalScrollView) ((LinearLayout) tempFocus
										.getChildAt(1)).getChildAt(0);
								LinearLayout scrollContents = (LinearLayout) hsv
										.getChildAt(0);
								nextCSFocus = scrollContents.getChildAt(0);
								handler.post(rNextCSFocus);
							} else {
								Log.e("Channels", "down key unknown");
							}
							return true;
						}

					}
					return false;
				}
			});
		}

		// In mobile mode, named rows treat a touch as a tap on ACTION_UP. The position is compared
		// with the event's first historical sample, or with itself when there is none, so an up
		// event with no history counts as a tap. Every other action returns false, leaving
		// scrolling to the parent.
		if (APP_MODE == 1 && (!channelName.equals(""))) {
			Item.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					long lastBackPressTime = 0;
					long TIME_DELTA = 250;
					int TOUCH_THRESHOLD = 3;

					if (Math.abs(lastBackPressTime - event.getEventTime()) < TIME_DELTA)
						return true;

					int currentY = Math.round(event.getY());
					int currentX = Math.round(event.getX());
					int previousY = event.getHistorySize() > 0 ? Math
							.round(event.getHistoricalY(0)) : currentY;
					int previousX = event.getHistorySize() > 0 ? Math
							.round(event.getHistoricalX(0)) : currentX;

					if (event.getAction() == MotionEvent.ACTION_UP
							&& Math.abs(currentX - previousX) < TOUCH_THRESHOLD
							&& Math.abs(currentY - previousY) < TOUCH_THRESHOLD) {
						if (lastBackPressTime > event.getDownTime()) {
							return true;
						}
						HomeFragment.getInstance().OnItemSelected(oneItem);

					} else {
						return false;
					}

					return true;
				}

			});
		} else if (APP_MODE == 1 && (channelName.equals(""))) {
			Log.e("cahnnel", "category clicked event");
			Item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("channel", "OnCategorySelected : " + oneItem.title);
					CategoryFragment.getInstance().OnItemSelected(oneItem);
				}

			});

		}

		// The task is created and started 200 ms later on the thread that owns handler. AsyncTask
		// must be started on the main thread, and onPreExecute runs synchronously inside execute.
		Runnable runTask = new Runnable() {

			@Override
			public void run() {
				new DlImageTask(icon, imageButton, Item).execute();
			}

		};

		handler.postDelayed(runTask, 200);

	}

	/**
	 * Counts the children of a LinearLayout, including a Channels row. Any other view counts as 0.
	 */
	public int getViewCount(View chlayout) {
		if (chlayout instanceof LinearLayout) {
			return ((LinearLayout) chlayout).getChildCount();
		}

		return 0;
	}

	/**
	 * Only carousel rows are centred. Scroll position = left edge - half the screen width + half
	 * the item width, e.g. left 1400, screen 1920 and width 780 gives 1400 - 960 + 390 = 830.
	 */
	private void CenterScrollForHorizontalScroll(View newFocus,
			HorizontalScrollView hscScroll) {
		if (channelName.equals("Carousel")) {
			int view_width = Math.round(ArtcastHome.Screenwidth);
			int left = newFocus.getLeft();
			int scrollX = left - view_width / 2 + newFocus.getWidth() / 2;
			hscScroll.smoothScrollTo(scrollX, 0);
		}
	}

	/**
	 * When the image loader finishes, the loaded bitmap is replaced by a copy stretched to the
	 * row's item size. The failure and cancel callbacks do nothing, so the view keeps the
	 * placeholder.
	 */
	private void loadThumb(String thumbnailPath, ImageView image) {

		imageLoader.displayImage(thumbnailPath, image, defaultOptions,
				new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						image.setImageBitmap(getResizedBitmap(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}

	/**
	 * Stretches the bitmap to exactly scaledWidth x scaledHeight, ignoring its aspect ratio, by
	 * scaling around the centre of the output. For a 640 x 360 source and a 360 x 200 target, it
	 * draws at (-140, -80) with scale 0.5625 x 0.556 about (180, 100), which maps the source edges
	 * to 0 and 360. Because it uses the current size fields, it must run after populate.
	 */
	public Bitmap getResizedBitmap(Bitmap bm) {
		Bitmap output = Bitmap.createBitmap(Math.round(scaledWidth),
				Math.round(scaledHeight), Bitmap.Config.ARGB_8888);
		float scaleX = scaledWidth / bm.getWidth();
		float scaleY = scaledHeight / bm.getHeight();
		float pivotX = scaledWidth / 2.0f;
		float pivotY = scaledHeight / 2.0f;
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);
		Canvas canvas = new Canvas(output);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bm, pivotX - bm.getWidth() / 2, pivotY
				- bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		return output;
	}

	/**
	 * Decodes the placeholder drawable again on every call.
	 */
	public Bitmap getPlaceholder() {
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.grid_retrieving);
	}

	/**
	 * Adds one item to the row. onPreExecute runs on the main thread and inserts the item with a
	 * resized placeholder. The background step only returns that placeholder, and onPostExecute
	 * then starts the real load through loadThumb.
	 */
	protected class DlImageTask extends AsyncTask<Void, Void, Bitmap> {

		Bitmap temp = null;
		String uri = null;
		ImageView imageButton = null;
		SingleButton Item;

		public DlImageTask(String _uri, ImageView _imageButton,
				SingleButton _Item) {
			uri = _uri;
			imageButton = _imageButton;
			Item = _Item;

		}

		@Override
		protected void onPreExecute() {

			temp = getResizedBitmap(getPlaceholder());
			imageButton.setImageBitmap(temp);
			Item.addView(imageButton);

			// The id is taken before addView, so it equals the item's index in scrollContents.
			// Left and right navigation depend on this.
			Item.setId(scrollContents.getChildCount());

			scrollContents.addView(Item);

		}

		@Override
		protected Bitmap doInBackground(Void... p) {

			return downloadImage(uri);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			imageButton.setImageBitmap(bm);

			Log.d("Channels", "---URI---" + uri);
			// Carousel rows never show a title, so the title is only refreshed for other rows.
			if (!channelName.equals("Carousel")) {

				updateText();

			}
			loadThumb(uri, imageButton);

		}

		/**
		 * Returns the placeholder already built in onPreExecute.
		 */
		private Bitmap downloadImage(String urlString) {

			return temp;
		}

	}

	/**
	 * Variant for slideshow images. It adds a bare ImageView with an unscaled placeholder, using
	 * the same id-equals-index rule.
	 */
	protected class DlSlideImageTask extends AsyncTask<Void, Void, Bitmap> {

		Bitmap temp = null;
		String uri = null;
		ImageView imageButton = null;

		public DlSlideImageTask(String _uri, ImageView _imageButton) {
			uri = _uri;
			imageButton = _imageButton;
		}

		@Override
		protected void onPreExecute() {

			temp = getPlaceholder();
			imageButton.setImageBitmap(temp);
			imageButton.setId(scrollContents.getChildCount());

			scrollContents.addView(imageButton);

		}

		@Override
		protected Bitmap doInBackground(Void... p) {

			return downloadImage(uri);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			imageButton.setImageBitmap(bm);
			loadThumb(uri, imageButton);
		}

		private Bitmap downloadImage(String urlString) {

			return temp;
		}

	}

	/**
	 * Focusable item container that keeps the channel item's data for the selection handlers.
	 * fillData does not set rental_type or rental_price.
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

		public SingleButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public void fillData(String _title, String _category, String _icon,
				String _icon_full, String _enclosure_url,
				String _enclosureContent, String _summary, String _id,
				String _highlight_url, String _highlight_content,
				String _Bdescription, String _icons1, String _icons2,
				String _icons3) {

			title = _title;
			icon = _icon;
			icon_full = _icon_full;
			category = _category;
			enclosure_url = _enclosure_url;
			enclosurecontent = _enclosureContent;
			summary = _summary;
			id = _id;
			highlight_url = _highlight_url;
			highlight_content = _highlight_content;
			Bdescription = _Bdescription;
			icons1 = _icons1;
			icons2 = _icons2;
			icons3 = _icons3;
		}
	}

	/**
	 * Container holding one slideshow entry's title, description, image paths, link and content.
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

		public SlideShowButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public void fillData(String _title, String _description, String _sd_img,
				String _hd_img, String _url, String _content) {

			title = _title;
			description = _description;
			sd_img = _sd_img;
			hd_img = _hd_img;
			url = _url;
			content = _content;
		}
	}

}
