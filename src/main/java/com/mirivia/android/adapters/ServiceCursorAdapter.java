/*
 * Binds each row of a service cursor into a list item that shows a title, a distance, an optional
 * plain-text address and an optional cached thumbnail. The constructor reads two labels that
 * switch off the thumbnail or the address for the whole adapter. bindView caches the child lookups
 * in a ViewHolder tag on first use and converts the row with cursorToService. It then styles each
 * field by the row's priority, through the base class's advanced-config helpers or through plain
 * priority colours. For large cell types it also tints the thumbnail background from a string
 * resource when the view is first set up.
 */
package com.mirivia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.utils.Helper;

public class ServiceCursorAdapter extends BaseCursorAdapter {
	
	public ServiceCursorAdapter(Context context, Cursor c, ConfModuleCells moduleCell) {
		super(context, c, moduleCell);
		
		// Each flag is enabled only by the exact label value "1" and then applies to every row.
		if (globalStorage.getLabel("APP_USE_SIMPLEVIEW_SERVICES").equals("1")) {
			useSimpleView = true;				
		}    				
		if (globalStorage.getLabel("APP_HIDE_VD_SERVICES").equals("1")) {
			hideViewDesc = true;			
		}
	}
	
	/**
	 * Defines the views for one item in the list.
	 */
    @Override
    public void bindView(View view, Context context, Cursor c) {
    	
    	// The holder is created once per recycled view, so the font, width and image-background
    	// setup below does not repeat for later rows bound to the same view.
    	ViewHolder holder = (ViewHolder) view.getTag();
    	if (holder == null) {
    		holder = new ViewHolder();
    		
    		holder.itemTitle = (TextView) view.findViewById(R.id.itemTitleTextViewId);
    		holder.itemSubDescRight = (TextView) view.findViewById(R.id.itemSubDescRightTextViewId);
    		holder.itemViewDesc = (TextView) view.findViewById(R.id.itemViewDescTextViewId);
    		holder.itemImageView = (ImageView) view.findViewById(R.id.itemImageViewId); 
    		
    		if (customFonts.isEnabled()) {
    			holder.itemTitle.setTypeface(customFonts.getNormalFont());
    			holder.itemSubDescRight.setTypeface(customFonts.getNormalFont());
    			holder.itemViewDesc.setTypeface(customFonts.getNormalFont());
    		}
    		TextView itemSubDescLeft = (TextView) view.findViewById(R.id.itemSubDescLeftTextViewId);
    		itemSubDescLeft.setVisibility(View.GONE);
    		
    		// The width is stored in the adapter-wide imgViewWidth. For example, a screen 1080 px
    		// wide at density 2.0 gives 1080 - 40 = 1040 for "L" and 1080 - 20 = 1060 for "3".
    		if ((useAdvConfig) && (requireImageResize)) {
    			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        		float scaleDensity = metrics.density;
        		
        		if (moduleCell.getCellType().equals("L")) {    			
        			imgViewWidth = (int) (metrics.widthPixels - (scaleDensity * 20)); // dp
        		} else if (moduleCell.getCellType().equals("3")) {
        			imgViewWidth = (int) (metrics.widthPixels - (scaleDensity * 10)); // dp
        		}
        		
        		// CHECK IF THEY ALSO SET UP AN IMAGE BG COLOR
        		if ((moduleCell.getCellType().equals("L")) || (moduleCell.getCellType().equals("3"))) {
        			String color = context.getString(R.string.IMG_BG_LARGE_BUTTON);
        			if ((color != null) && (color.length() == 7)) {
        				holder.itemImageView.setBackgroundColor(Color.parseColor(color));
        			}
        		}
        	}
    		
    		view.setTag(holder);    		
    	}
    	
    	ServiceModel service = cursorToService(c);
    	
    	String priority = service.getPriority();
    	int fgColor = globalStorage.getFgColorForPriority(priority);
    	
    	if (useAdvConfig) {
    		setAdvViewBackground(view, priority);    		
    		configureTitleForPriority(holder.itemTitle, priority, fgColor);
    		configureSubDescRightForPriority(holder.itemSubDescRight, priority, fgColor);    		
    	} else {
    		Helper.setRoundedCornerBackground(context, view, globalStorage.getBgColorForPriority(priority));
    		holder.itemTitle.setTextColor(fgColor);
    		holder.itemSubDescRight.setTextColor(fgColor);    		
    	}    	
    	
       	if (service.getItemUpdated().equals("1")) {
    		holder.itemTitle.setText(globalStorage.getLabel("APP_DOC_NEW_DATA") + service.getTitle());
    	}
    	else {
    		holder.itemTitle.setText(service.getTitle());
    	}
    	// The distance is shown exactly as stored in the cursor, with no formatting.
    	holder.itemSubDescRight.setText(service.getDistance());
    	
    	if (hideViewDesc) {
    		holder.itemViewDesc.setVisibility(View.GONE);
    	} else {
    		String address = service.getAddress();
    		String viewDesc = "";
    		if ((address != null) && (address.length() > 0)) {
    			// Both branches strip markup with Html.fromHtml. Addresses shorter than five
    			// characters lose every newline, so "12\n" becomes "12". Longer addresses keep
    			// their line breaks but collapse runs, so "a\n\nb" becomes "a\nb".
    			if (address.length() < 5) {
    				viewDesc = Html.fromHtml(address).toString();
    	    		viewDesc = viewDesc.replaceAll("\\n", "");
    			} else {
    				viewDesc = Html.fromHtml(address).toString();
    	    		viewDesc = viewDesc.replaceAll("\\n+", "\n");
    			}
    			
    		} 

    		if (useAdvConfig) {
    			configureViewDescForPriority(holder.itemViewDesc, priority, fgColor);
    		} else {
    			holder.itemViewDesc.setTextColor(fgColor);
    		}
    		
			// An empty address still sets empty text, which clears the previous row's text on a
			// recycled view.
			holder.itemViewDesc.setText(viewDesc);
		}
    	
    	if (useSimpleView) {
    		holder.itemImageView.setVisibility(View.GONE);    		
    	} else {
    		// The thumbnail bitmap is fetched from the shared imageCache by URL and passed
    		// straight to setThumbnail.
    		String imageUrl = service.getImgUrl();
    		Bitmap bitmap = imageCache.getImage(imageUrl);
    		setThumbnail(holder.itemImageView, bitmap);
    	}
    }
    
    
    
    /**
     * Builds a ServiceModel from the current cursor row.
     */
    private ServiceModel cursorToService(Cursor cursor) {
		// Copies each column of the cursor's current row by name into the model as a string;
		// distance and has_updates are later used as text.
		ServiceModel service = new ServiceModel();
		
		service.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
		service.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		service.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		service.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
		service.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));
		service.setItemUpdated(cursor.getString(cursor.getColumnIndex("has_updates")));
    	
		return service;
	}
}
