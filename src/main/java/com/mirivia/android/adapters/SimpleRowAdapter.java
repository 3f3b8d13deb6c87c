/*
 * Builds each list row from one shared layout, choosing what to show from the SimpleRowItem it
 * binds: a header image or centred text, a footer web view, a plain title or article row, or an
 * advanced cell styled by its ConfSimpleCells. getView hands every row to getSimpleView, which
 * first hides every optional child and clears old badges, then makes visible and fills only the
 * parts the item needs. Colours fall back to app-wide values read from AppTreeGlobalStorage, fonts
 * come from CustomFonts or Helper.setFont, and setBadgeForView adds, updates or hides a BadgeView
 * beside a target view.
 */
package com.mirivia.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfSimpleCells;
import com.mirivia.android.library.BadgeView;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.android.utils.Helper;
import com.mirivia.app.AppTreeGlobalStorage;

import java.util.List;

/**
 * Adapter over SimpleRowItem objects that reuses recycled row views, so every bind must reset any
 * state a previous item may have left behind.
 */
public class SimpleRowAdapter extends ArrayAdapter<SimpleRowItem> {

	Context context;
	private LayoutInflater inflater;
	private int resId;
	/**
	 * Screen density used to turn the dp sizes in a cell config into pixels, for example 8 dp
	 * times 2.0 gives 16 px.
	 */
	private float dpScale;

	/**
	 * One font holder shared by all adapters; when enabled its normal font replaces Helper.setFont
	 * styling on default rows.
	 */
	private static CustomFonts customFonts = CustomFonts.getInstance();
	private AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();

	public SimpleRowAdapter(Context context, int resourceId, List<SimpleRowItem> objects) {
		super(context, resourceId, objects);
		this.context = context;	
		inflater = LayoutInflater.from(context);
		resId = resourceId;
		// Density is read once here, so rows use the scale the context had when the adapter was
		// built.
		dpScale = context.getResources().getDisplayMetrics().density;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The item alone decides the layout; whatever its flag, getSimpleView does all the binding
		// and returns the view.
		SimpleRowItem item = getItem(position);
		View resultView = null;
		if (item.isAdvancesConfig()) {
			resultView = getSimpleView(item, convertView);

		} else {
			resultView = getSimpleView(item, convertView);			
		}
		 
		return resultView;
	}
	
	/**
	 * Binds one item into a row view, reusing convertView when given, and returns that view.
	 */
	private View getSimpleView(SimpleRowItem item, View convertView) {
		View resultView;
		if (convertView == null) {
			// A new row is inflated from the adapter's resource only when the list offers no
			// recycled view.
			resultView = inflater.inflate(resId, null);			
		} else {
			resultView = convertView;
		}
	
		TextView simpleItemTitleText = (TextView) resultView.findViewById(R.id.simpleItemTitle);
		ImageView headerImgView = (ImageView) resultView.findViewById(R.id.simpleHeaderImgId);
		WebView footerWebView = (WebView) resultView.findViewById(R.id.simpleFooterWebViewId);
		RelativeLayout articleView = (RelativeLayout) resultView.findViewById(R.id.articleListItemId);
		TextView prePostText = (TextView) resultView.findViewById(R.id.prePostTextId);
		
		// Every optional child starts hidden so a recycled row shows nothing from the item it held
		// before; each branch below turns on only its own parts.
		simpleItemTitleText.setVisibility(View.GONE);
		headerImgView.setVisibility(View.GONE);
		footerWebView.setVisibility(View.GONE);
		articleView.setVisibility(View.GONE);
		prePostText.setVisibility(View.GONE);
		
		LinearLayout linearLayout = (LinearLayout)resultView.findViewById(R.id.simpleLinearLayoutId);
		TextView titleView = (TextView) resultView.findViewById(R.id.simpleItemTitle2);
		TextView descView = (TextView) resultView.findViewById(R.id.simpleItemDesc);
		ImageView imgView = (ImageView) resultView.findViewById(R.id.LargeImgId);		
		// This is the row container's own params object, so setting its height in the branches
		// resizes the container directly.
		ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
		RelativeLayout leftIconBtnLayout = (RelativeLayout)resultView.findViewById(R.id.leftIconBtnLayout);		
		leftIconBtnLayout.setVisibility(View.GONE);
		
		titleView.setVisibility(View.GONE);
		descView.setVisibility(View.GONE);
		imgView.setVisibility(View.GONE);
		// Passing a null badge string takes the hide path of setBadgeForView for each view a badge
		// can be attached to.
		for (int badgeTargetId : new int[] {R.id.articleTitleId, R.id.simpleItemTitle, R.id.simpleItemTitle2, R.id.leftIconBtnLayout}) {
			setBadgeForView(null, resultView.findViewById(badgeTargetId));	// hides the badge of the item a recycled row showed before
		}
		
		if (item.isHeader()) {
			// Header rows drop padding, fixed height and backgrounds, since a recycled row may
			// carry margins, a height or a rounded background from an advanced cell.
			resultView.setPadding(0, 0, 0, 0);
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			linearLayout.setBackgroundResource(0);			
			linearLayout.setBackgroundColor(Color.TRANSPARENT);
			resultView.setBackgroundColor(Color.TRANSPARENT);
			
			Bitmap hdrImage = item.getThumbnail();
			if (hdrImage != null) {
				//calculate height
				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				@SuppressWarnings("deprecation")
				Display display = wm.getDefaultDisplay();			
				// The image keeps its aspect ratio across 0.96 of the display width, e.g. a 400 x
				// 200 bitmap on a 1000 px wide display gives 0.5 x 960 = 480 px.
				int hdrImageHeight = (int)Math.round((hdrImage.getHeight() * 1.0/ hdrImage.getWidth())*(display.getWidth()*0.96));		
				headerImgView.setVisibility(View.VISIBLE);
				headerImgView.getLayoutParams().height = hdrImageHeight;
				headerImgView.setImageBitmap(hdrImage);
				
			} else {
				// With no description the title is shown as plain text; otherwise the description
				// is parsed as HTML and shown instead of the title.
				if (item.getDesc() == null) {
					prePostText.setText(item.getTitle());
				} else {
					prePostText.setText(Html.fromHtml(item.getDesc()));
				}
				
				// A seven-character link type is passed to Color.parseColor as the text colour;
				// any other value, or null, uses the app foreground colour.
				if (item.getLinkType() != null && item.getLinkType().length() == 7) {
					prePostText.setTextColor(Color.parseColor(item.getLinkType()));
				} else {
					prePostText.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_APP")));
				}
				prePostText.setVisibility(View.VISIBLE);
				prePostText.setGravity(Gravity.CENTER);				
				
				if (customFonts.isEnabled()) {
					prePostText.setTypeface(customFonts.getNormalFont());
				}
			}
		} else if (item.isFooter()) {
			resultView.setPadding(0, 0, 0, 0);
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			linearLayout.setBackgroundResource(0);			
			linearLayout.setBackgroundColor(Color.TRANSPARENT);
			resultView.setBackgroundColor(Color.TRANSPARENT);
			footerWebView.setVisibility(View.VISIBLE);

			// The Helper footer flag is raised only for this one load and cleared straight after,
			// so later loadWebView calls see it false.
			Helper.setIsFooter(true);
			Helper.loadWebView(footerWebView, item.getModule(), item.getDesc(), null);
			Helper.setIsFooter(false);

		} else if (item.isAdvancesConfig()) {
			// Without a cell config an advanced item is rendered just like a plain item in the
			// final branch: rounded default background, then article row or title.
			ConfSimpleCells cellConfig = item.getCellConfig();
			if (cellConfig == null) {
				resultView.setPadding(0, 0, 0, 0);
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				linearLayout.setBackgroundResource(0);				
				Helper.setRoundedCornerBackground(context, resultView, Color.parseColor(globalStorage.getConfig("BGCOLOR_DEFAULT")));
				
				Bitmap thumbnail = item.getThumbnail();
				if (thumbnail != null) {
					// A thumbnail switches the row to the article layout with image, title and
					// HTML description; without one only the title is shown.
					articleView.setVisibility(View.VISIBLE);
					ImageView thumbnailImageView = (ImageView) resultView.findViewById(R.id.thumbnailImgId);
					thumbnailImageView.setImageBitmap(thumbnail);
					TextView articleTitle = (TextView) resultView.findViewById(R.id.articleTitleId);
					articleTitle.setText(item.getTitle());
					articleTitle.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_DEFAULT")));
					
					if (customFonts.isEnabled()) {
						articleTitle.setTypeface(customFonts.getNormalFont());
					}
					
					setBadgeForView(item.getBadge(), articleTitle);
					
					TextView articleDescText = (TextView) resultView.findViewById(R.id.articleDescId);
					articleDescText.setText(Html.fromHtml(item.getViewDesc()));
					articleDescText.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_DEFAULT")));
					
					if (customFonts.isEnabled()) {
						articleDescText.setTypeface(customFonts.getNormalFont());
					}					
				} else {
					simpleItemTitleText.setVisibility(View.VISIBLE);
					simpleItemTitleText.setText(item.getTitle());
					if (customFonts.isEnabled()) {
						simpleItemTitleText.setTypeface(customFonts.getNormalFont());								
					} else {					
						// Without custom fonts the title is styled by Helper.setFont with fixed
						// arguments and the default foreground colour.
						Helper.setFont(simpleItemTitleText, "", "N", "L", 18, globalStorage.getConfig("FGCOLOR_DEFAULT"));									
					}
					setBadgeForView(item.getBadge(), simpleItemTitleText);
				}
			} else {							
			
				resultView.setBackgroundColor(Color.TRANSPARENT);
				
				int iLeftMargin = 0;
				int iRightMargin = 0;
				int iCombineMargin = 0;
				
				// Margins apply only when either side is positive; dp values are rounded to the
				// nearest pixel, e.g. 8 dp at density 2.0 gives (int)(16 + 0.5) = 16 px per side,
				// 32 px combined.
				if (cellConfig.getLeftMargin() > 0 || cellConfig.getRightMargin() > 0) {
					iLeftMargin = (int) (cellConfig.getLeftMargin() * dpScale + 0.5f);
					iRightMargin = (int) (cellConfig.getRightMargin() * dpScale + 0.5f);
					iCombineMargin = iLeftMargin + iRightMargin;
					
					resultView.setPadding(iLeftMargin, 0, iRightMargin, 0);
				} else {
					resultView.setPadding(0, 0, 0, 0);
				}
			
				String cellType = cellConfig.getCellType();
				
				// Cell type is compared as a string; any type not matched below falls through to
				// the text cell branch.
				if (cellType.equals("9")) { // Art Cell
									
					Bitmap hdrImage = item.getThumbnail();
					// With no image this cell shows nothing, since every child was hidden at the
					// start of the bind.
					if (hdrImage != null) {
						linearLayout.setBackgroundColor(Color.TRANSPARENT);
						layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;										
						
						WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
						@SuppressWarnings("deprecation")
						Display display = wm.getDefaultDisplay();			
						// Same scaling as the header but over the width left after padding, e.g.
						// 400 x 200 on a 1000 px display with 32 px of margins gives 0.5 x (960 -
						// 32) = 464 px.
						int hdrImageHeight = (int)Math.round((hdrImage.getHeight() * 1.0/ hdrImage.getWidth())*(display.getWidth()*0.96 - iCombineMargin));		
						headerImgView.setVisibility(View.VISIBLE);
						headerImgView.getLayoutParams().height = hdrImageHeight;
						headerImgView.setImageBitmap(hdrImage);			
					}
				} else {
					if (cellConfig.getHeight() > 0) {
						// Configured height is scaled to pixels and 10 px added, e.g. 50 dp at
						// density 2.0 gives (int)(100 + 10) = 110 px; zero or less means wrap
						// content.
						layoutParams.height = (int) (cellConfig.getHeight() * dpScale + 10f);
					} else {
						layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
					
					cellConfig.getWidth();
					
					String bgColor = cellConfig.getBgColor();
					// Only a six-character colour is used, prefixed with "#" before parsing;
					// otherwise the container background is not set here.
					if (bgColor != null && bgColor.length() == 6) {
						Helper.setRoundedCorner(context, linearLayout, Color.parseColor("#" + bgColor));
					}
										
					if (cellType.equals("1")) { // News Cell
						articleView.setVisibility(View.VISIBLE);
						ImageView imgThumbView = (ImageView) resultView.findViewById(R.id.thumbnailImgId);
						imgThumbView.setImageBitmap(item.getThumbnail());
						TextView articleTitleText = (TextView) resultView.findViewById(R.id.articleTitleId);
						articleTitleText.setText(item.getTitle());
						// A six-character title colour becomes "#" plus that value; any other
						// length falls back to the app default foreground colour, and the same
						// rule is used for every title and description below.
						Helper.setFont(articleTitleText, cellConfig.getTitleFont(), cellConfig.getTitleStyle(), cellConfig.getTitleAlign(), cellConfig.getTitleSize(), cellConfig.getTitleColor().length() == 6 ? "#"+cellConfig.getTitleColor() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
						
						
						setBadgeForView(item.getBadge(), articleTitleText);
						
						TextView articleDescText = (TextView) resultView.findViewById(R.id.articleDescId);					
						// News cells set the description as raw text, while default article rows
						// parse it as HTML.
						articleDescText.setText(item.getViewDesc());
						Helper.setFont(articleDescText, cellConfig.getDescFont(), cellConfig.getDescStyle(), cellConfig.getDescAlign(), cellConfig.getDescSize(), cellConfig.getDescColor().length() == 6 ? "#"+cellConfig.getDescColor() : globalStorage.getConfig("FGCOLOR_DEFAULT"));						
					} else if (cellType.equals("3") || cellType.equals("4")) { // Image Cell Only or Image and Text Cell

						imgView.setVisibility(View.VISIBLE);
						imgView.setImageBitmap(item.getThumbnail());
						
						// Type "3" puts the title in the second title view under the image, while
						// type "4" uses the first title view.
						if (cellType.equals("3")) {
							titleView.setVisibility(View.VISIBLE);
							titleView.setText(item.getTitle());					
							Helper.setFont(titleView, cellConfig.getTitleFont(), cellConfig.getTitleStyle(), cellConfig.getTitleAlign(), cellConfig.getTitleSize(), cellConfig.getTitleColor().length() == 6 ? "#"+cellConfig.getTitleColor() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
							
							setBadgeForView(item.getBadge(), titleView);
						} else {
							simpleItemTitleText.setVisibility(View.VISIBLE);
							simpleItemTitleText.setText(item.getTitle());
							Helper.setFont(simpleItemTitleText, cellConfig.getTitleFont(), cellConfig.getTitleStyle(), cellConfig.getTitleAlign(), cellConfig.getTitleSize(), cellConfig.getTitleColor().length() == 6 ? "#"+cellConfig.getTitleColor() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
							
							setBadgeForView(item.getBadge(), simpleItemTitleText);
						}
						// The description view is shown only for a non-empty description, so an
						// empty one leaves it hidden.
						if (item.getViewDesc() != null && item.getViewDesc().length() > 0) {
							descView.setVisibility(View.VISIBLE);
							descView.setText(item.getViewDesc());
							Helper.setFont(descView, cellConfig.getDescFont(), cellConfig.getDescStyle(), cellConfig.getDescAlign(), cellConfig.getDescSize(), cellConfig.getDescColor().length() == 6 ? "#"+cellConfig.getDescColor() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
						}						
						
					} else if (cellType.equals("5") || cellType.equals("6"))  { // Background Image Cell Only or Background Image and Text Cell
						
						// A positive top-left corner radius uses the rounded drawable resource
						// instead of any image background.
						if (cellConfig.getCornerRadiusLT() > 0) {
							linearLayout.setBackgroundResource(R.drawable.rounded_corners);
						} else {
							// BACKGROUND MODE											
							Bitmap bgImage = item.getThumbnail();
							// The thumbnail is preferred as background and the item's separate
							// background image is used only when there is no thumbnail.
							if (bgImage == null) {
								bgImage = item.getBgImage();
							}
							if (bgImage != null) {
								BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bgImage);
								// Type "5" stretches one copy of the image over the container,
								// while type "6" repeats it in both directions.
								if (cellType.equals("5")) { // SCALED
									bitmapDrawable.setGravity(Gravity.FILL);
								} else {  // TILED
									bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
								}
								linearLayout.setBackgroundDrawable(bitmapDrawable);
							}
						}
						// Title and Desc text
						
						simpleItemTitleText.setVisibility(View.VISIBLE);
						simpleItemTitleText.setText(item.getTitle());					
						Helper.setFont(simpleItemTitleText, cellConfig.getTitleFont(), cellConfig.getTitleStyle(), cellConfig.getTitleAlign(), cellConfig.getTitleSize(), cellConfig.getTitleColor().length() == 6 ? "#"+cellConfig.getTitleColor() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
						
						setBadgeForView(item.getBadge(), simpleItemTitleText);
						
						if (item.getViewDesc() != null && item.getViewDesc().length() > 0) {
							descView.setVisibility(View.VISIBLE);
							descView.setText(item.getViewDesc());					
							Helper.setFont(descView, cellConfig.getDescFont(), cellConfig.getDescStyle(), cellConfig.getDescAlign(), cellConfig.getDescSize(), cellConfig.getDescColor().length() == 6 ? "#"+cellConfig.getDescColor() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
						}

					} else if (cellType.equals("7")) { // Left Icon or Badge for Text
						
						// Left-icon cells show their own icon-and-title block, and the badge is
						// attached to the whole block rather than to the title text.
						leftIconBtnLayout.setVisibility(View.VISIBLE);						
						
						ImageView imgLeftView = (ImageView) resultView.findViewById(R.id.leftIconImgId);										
						imgLeftView.setImageBitmap(item.getThumbnail());
						
						TextView titleBtnText = (TextView) resultView.findViewById(R.id.leftIconTitleId);
						titleBtnText.setText(item.getTitle());
						Helper.setFont(titleBtnText, cellConfig.getTitleFont(), cellConfig.getTitleStyle(), cellConfig.getTitleAlign(), cellConfig.getTitleSize(), cellConfig.getTitleColor().length() == 6 ? "#"+cellConfig.getTitleColor() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
						
						setBadgeForView(item.getBadge(), leftIconBtnLayout);						
					} else {  // all other cell types are text cells

						simpleItemTitleText.setVisibility(View.VISIBLE);
						simpleItemTitleText.setText(item.getTitle());					
						Helper.setFont(simpleItemTitleText, cellConfig.getTitleFont(), cellConfig.getTitleStyle(), cellConfig.getTitleAlign(), cellConfig.getTitleSize(), cellConfig.getTitleColor().length() == 6 ? "#"+cellConfig.getTitleColor() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
						
						if (item.getViewDesc() != null && item.getViewDesc().length() > 0) {
							descView.setVisibility(View.VISIBLE);
							descView.setText(item.getViewDesc());					
							Helper.setFont(descView, cellConfig.getDescFont(), cellConfig.getDescStyle(), cellConfig.getDescAlign(), cellConfig.getDescSize(), cellConfig.getDescColor().length() == 6 ? "#"+cellConfig.getDescColor() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
						}
						
						// Text cells attach the badge after the description is styled, but to the
						// title view, as the other text layouts do.
						setBadgeForView(item.getBadge(), simpleItemTitleText);
					}						
	
					
				}
				
			}
			
		} else {
			// Plain items reset padding, height and background the same way as the config-less
			// advanced case, then choose the article row only when a thumbnail exists.
			resultView.setPadding(0, 0, 0, 0);
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			linearLayout.setBackgroundResource(0);			
			Helper.setRoundedCornerBackground(context, resultView, Color.parseColor(globalStorage.getConfig("BGCOLOR_DEFAULT")));
			
			Bitmap thumbnail = item.getThumbnail();
			if (thumbnail != null) {
				articleView.setVisibility(View.VISIBLE);
				ImageView thumbnailImageView = (ImageView) resultView.findViewById(R.id.thumbnailImgId);
				thumbnailImageView.setImageBitmap(thumbnail);
				TextView articleTitle = (TextView) resultView.findViewById(R.id.articleTitleId);
				articleTitle.setText(item.getTitle());
				articleTitle.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_DEFAULT")));
				
				if (customFonts.isEnabled()) {
					articleTitle.setTypeface(customFonts.getNormalFont());
				}				
				
				setBadgeForView(item.getBadge(), articleTitle);
						
				
				TextView articleDescText = (TextView) resultView.findViewById(R.id.articleDescId);				
				// The description is parsed as HTML here, so markup in it is rendered as styled
				// text.
				articleDescText.setText(Html.fromHtml(item.getViewDesc()));
				articleDescText.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_DEFAULT")));
				
				if (customFonts.isEnabled()) {
					articleDescText.setTypeface(customFonts.getNormalFont());
				}
			} else {
				simpleItemTitleText.setVisibility(View.VISIBLE);
				simpleItemTitleText.setText(item.getTitle());
				if (customFonts.isEnabled()) {
					simpleItemTitleText.setTypeface(customFonts.getNormalFont());								
				} else {					
					Helper.setFont(simpleItemTitleText, "", "N", "L", 18, globalStorage.getConfig("FGCOLOR_DEFAULT"));									
				}
				setBadgeForView(item.getBadge(), simpleItemTitleText);
			}
		}

		return resultView;		
	}

	/**
	 * Shows badgeStr beside view or hides an earlier badge; because the view is itself a child of
	 * its parent, the child count is at least one and the last-child lookup has an index.
	 */
	private void setBadgeForView(String badgeStr, View view) {
		// a badge shown before on this view sits after it in the container the BadgeView put it in
		ViewGroup parent = (ViewGroup) view.getParent();
		View lastChild = parent.getChildAt(parent.getChildCount() - 1);
		BadgeView badgeView = (lastChild instanceof BadgeView) ? (BadgeView) lastChild : null;
		// A badge is shown only for a non-empty string other than "0", e.g. "3" shows a badge
		// while "0", "" or null hide it.
		if (badgeStr != null && badgeStr.length() > 0 && !badgeStr.equals("0")) {
			if (badgeView == null) {
				// A new BadgeView is created only when none is found, so a recycled row reuses the
				// one it already has.
				badgeView = new BadgeView(context, view);
			}
			badgeView.setText(badgeStr);
			badgeView.show();						
		} else if (badgeView != null) {
			// Hiding keeps the BadgeView in place so a later bind can find it again and show it.
			badgeView.setVisibility(View.GONE);
		}
	}
}
