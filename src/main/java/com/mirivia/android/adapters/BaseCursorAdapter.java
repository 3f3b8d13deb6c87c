/*
 * Base cursor adapter that picks a row layout and styles rows from an optional ConfModuleCells
 * configuration. When that configuration has a non-empty cell type, newView asks getAdvView for
 * one of several layouts. For large cell types it also turns on image resizing, which setThumbnail
 * uses together with an imgViewWidth that a subclass supplies. Subclasses override bindView and
 * call the configure and background helpers. Each helper picks a colour for the row's priority
 * from the module cell, falling back to the D colour and then to a global default. The layout
 * choice happens in newView, so these flags are already set by the time the first bindView runs on
 * a row.
 */
package com.mirivia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.android.utils.Helper;
import com.mirivia.android.utils.ImageCacheManager;
import com.mirivia.app.AppTreeGlobalStorage;

public class BaseCursorAdapter extends CursorAdapter {
	
	protected static CustomFonts customFonts = CustomFonts.getInstance();
	/**
	 * Subclasses set this to hide the thumbnail; DirectoryCursorAdapter sets it from a global
	 * label.
	 */
	protected boolean useSimpleView = false;
	protected boolean hideViewDesc = false;
	/**
	 * Becomes true only in the constructor, and only when moduleCell is non-null with a non-empty
	 * cell type; the priority helpers read moduleCell without a null check, so they may only be
	 * reached when this is true.
	 */
	protected boolean useAdvConfig = false;
	protected ConfModuleCells moduleCell = null;
	/**
	 * Set as a side effect of getAdvView for cell types "L" and "3"; once set, it is never
	 * cleared.
	 */
	protected boolean requireImageResize = false;
	/**
	 * Row width in pixels that setThumbnail scales images to; at 0 no resizing happens, even when
	 * requireImageResize is true.
	 */
	protected int imgViewWidth = 0;
	protected AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
	
	protected ImageCacheManager imageCache;

	public BaseCursorAdapter(Context context, Cursor c, ConfModuleCells moduleCell) {
		super(context, c);
		imageCache = new ImageCacheManager(context);
		this.moduleCell = moduleCell;
		
		if (this.moduleCell != null && this.moduleCell.getCellType().length() > 0) {
			useAdvConfig = true;
		}
	}

	/**
	 * Binds nothing here; subclasses override it to fill the row from the cursor.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}
	
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		int layout = R.layout.adv_list_item_default;
		if (useAdvConfig) {
			layout = getAdvView();
		}
		
		// Passing parent with attachToRoot false keeps the parent's layout params but leaves
		// adding the row to the list view.
		return inflater.inflate(layout, parent, false);
	}
	
	/**
	 * Maps the one-character cell type to a layout; any type not listed, for example "X", gets the
	 * default layout. It is called on every newView, so it re-applies the resize flag each time.
	 */
	protected int getAdvView() {
		if (moduleCell.getCellType().equals("S")) {
			return R.layout.adv_list_item_small;
		} else if (moduleCell.getCellType().equals("N")) {
			return R.layout.adv_list_item_default;
		} else if (moduleCell.getCellType().equals("1")) {
			return R.layout.adv_list_item_default_no_padding;
		} else if (moduleCell.getCellType().equals("M")) {
			return R.layout.adv_list_item_medium;
		} else if (moduleCell.getCellType().equals("2")) {
			return R.layout.adv_list_item_medium_no_padding;
		} else if (moduleCell.getCellType().equals("L")) {
			requireImageResize = true;
			return R.layout.adv_list_item_large;
		} else if (moduleCell.getCellType().equals("3")) {
			requireImageResize = true;
			return R.layout.adv_list_item_large_no_padding;
		} else if (moduleCell.getCellType().equals("B")) {
			return R.layout.adv_list_item_bbc;
		} else if (moduleCell.getCellType().equals("P")) {
			return R.layout.adv_list_item_profile;
		} 
		
		return R.layout.adv_list_item_default;
	}
	
	/**
	 * Chooses the row background by priority: "4" uses D, "3" uses S, "2" uses G and "1" uses P,
	 * each only if that colour has exactly 6 characters and is parsed with a leading "#".
	 * Otherwise it falls back to D, and then to the global colour for a null priority. For
	 * example, priority "3" with an empty S colour and D "FF0000" gives red.
	 */
	protected void setAdvViewBackground(View view, String priority) {
		if (priority != null && priority.length() > 0) {
			if (priority.equals("4") && moduleCell.getBgColorD().length() == 6) {
				view.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorD()));
			} else if(priority.equals("3") && moduleCell.getBgColorS().length() == 6) {
				view.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorS()));
			} else if(priority.equals("2") && moduleCell.getBgColorG().length() == 6) {
				view.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorG()));
			} else if (priority.equals("1") && moduleCell.getBgColorP().length() == 6) {
				view.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorP()));
			} else if (moduleCell.getBgColorD().length() == 6) {
				view.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorD()));
			} else {
				// The global default is requested with null rather than the row's priority, so the
				// fallback ignores priority.
				view.setBackgroundColor(globalStorage.getBgColorForPriority(null));
			}
		} else {
			if (moduleCell.getBgColorD().length() == 6) {
				view.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorD()));
			} else {
				view.setBackgroundColor(globalStorage.getBgColorForPriority(null));
			}
		}
	}
	
	/**
	 * Applies the same priority cascade as setAdvViewBackground to the Title colour set, using
	 * defaultFontColor as the last fallback. It then applies the title font settings, whichever
	 * colour branch was taken.
	 */
	protected void configureTitleForPriority(TextView viewComp, String priority, int defaultFontColor) {
		if (priority != null && priority.length() > 0) {
			if (priority.equals("4") && moduleCell.getTitleColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorD()));
			} else if(priority.equals("3") && moduleCell.getTitleColorS().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorS()));
			} else if(priority.equals("2") && moduleCell.getTitleColorG().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorG()));
			} else if (priority.equals("1") && moduleCell.getTitleColorP().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorP()));
			} else if (moduleCell.getTitleColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorD()));
			} else {
				viewComp.setTextColor(defaultFontColor);
			}
		} else {
			if (moduleCell.getTitleColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorD()));
			} else {
				viewComp.setTextColor(defaultFontColor);
			}
		}
		
		Helper.setFont(viewComp, moduleCell.getTitleFont(), moduleCell.getTitleStyle(), moduleCell.getTitleAlign(), moduleCell.getTitleSize(), "");
	}
	
	/**
	 * Same cascade over the Desc1 colour set and Desc1 font settings, used for the view
	 * description.
	 */
	protected void configureViewDescForPriority(TextView viewComp, String priority, int defaultFontColor) {
		if (priority != null && priority.length() > 0) {
			if (priority.equals("4") && moduleCell.getDesc1ColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorD()));
			} else if(priority.equals("3") && moduleCell.getDesc1ColorS().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorS()));
			} else if(priority.equals("2") && moduleCell.getDesc1ColorG().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorG()));
			} else if (priority.equals("1") && moduleCell.getDesc1ColorP().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorP()));
			} else if (moduleCell.getDesc1ColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorD()));
			} else {
				viewComp.setTextColor(defaultFontColor);
			}
		} else {
			if (moduleCell.getDesc1ColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorD()));
			} else {
				viewComp.setTextColor(defaultFontColor);
			}
		}
		
		Helper.setFont(viewComp, moduleCell.getDesc1Font(), moduleCell.getDesc1Style(), moduleCell.getDesc1Align(), moduleCell.getDesc1Size(), "");
	}
	
	/**
	 * Same cascade over the Desc2 colour set and Desc2 font settings, used for the right
	 * sub-description.
	 */
	protected void configureSubDescRightForPriority(TextView viewComp, String priority, int defaultFontColor) {
		if (priority != null && priority.length() > 0) {
			if (priority.equals("4") && moduleCell.getDesc2ColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorD()));
			} else if(priority.equals("3") && moduleCell.getDesc2ColorS().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorS()));
			} else if(priority.equals("2") && moduleCell.getDesc2ColorG().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorG()));
			} else if (priority.equals("1") && moduleCell.getDesc2ColorP().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorP()));
			} else if (moduleCell.getDesc2ColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorD()));
			} else {
				viewComp.setTextColor(defaultFontColor);
			}
		} else {
			if (moduleCell.getDesc2ColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorD()));
			} else {
				viewComp.setTextColor(defaultFontColor);
			}
		}
		
		Helper.setFont(viewComp, moduleCell.getDesc2Font(), moduleCell.getDesc2Style(), moduleCell.getDesc2Align(), moduleCell.getDesc2Size(), "");
	}
	
	/**
	 * Same cascade over the Desc3 colour set and Desc3 font settings, used for the left
	 * sub-description.
	 */
	protected void configureSubDescLeftForPriority(TextView viewComp, String priority, int defaultFontColor) {
		if (priority != null && priority.length() > 0) {
			if (priority.equals("4") && moduleCell.getDesc3ColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc3ColorD()));
			} else if(priority.equals("3") && moduleCell.getDesc3ColorS().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc3ColorS()));
			} else if(priority.equals("2") && moduleCell.getDesc3ColorG().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc3ColorG()));
			} else if (priority.equals("1") && moduleCell.getDesc3ColorP().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc3ColorP()));
			} else if (moduleCell.getDesc3ColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc3ColorD()));
			} else {
				viewComp.setTextColor(defaultFontColor);
			}
		} else {
			if (moduleCell.getDesc3ColorD().length() == 6) {
				viewComp.setTextColor(Color.parseColor("#" + moduleCell.getDesc3ColorD()));
			} else {
				viewComp.setTextColor(defaultFontColor);
			}
		}
				
		Helper.setFont(viewComp, moduleCell.getDesc3Font(), moduleCell.getDesc3Style(), moduleCell.getDesc3Align(), moduleCell.getDesc3Size(), "");
	}
	
	/**
	 * Shows the bitmap or clears the view. When resizing is on, it sets the height to keep the
	 * image's aspect ratio at imgViewWidth, or collapses the view to zero height when there is no
	 * image.
	 */
	protected void setThumbnail(ImageView itemImageView, Bitmap image) {
		if (image != null) {
			//if we use the full width of the device then reset the height of the image view base on the image aspect ratio.
			if (requireImageResize && imgViewWidth > 0) {
				// Integer arithmetic: with imgViewWidth 1040 and an 800x600 image, h = 1040 * 600
				// / 800 = 780.
				int h = imgViewWidth * image.getHeight() / image.getWidth();
				itemImageView.getLayoutParams().height = h;
			}
			itemImageView.setImageBitmap(image);
		} else {
			itemImageView.setImageDrawable(null);	// a recycled row may still show the image of its previous item
			if (requireImageResize && imgViewWidth > 0) {//no image but we are using a config where we should use the full width of the device, then just hide the image view
				itemImageView.getLayoutParams().height = 0;
			}
		}
	}
	
	//support class to hold list view attributes and reduce the expensive operations when scrolling
	static class ViewHolder {
		/**
		 * DirectoryCursorAdapter fills this once per inflated row and stores it as the view's tag.
		 * It assigns only itemTitle, itemViewDesc and itemImageView.
		 */
		TextView itemTitle;
		TextView itemViewDesc;
		TextView itemSubDescRight;
		TextView itemSubDescLeft;
		TextView itemHeading;
		ImageView itemImageView;
	}
}
