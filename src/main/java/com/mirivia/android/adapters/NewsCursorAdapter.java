/*
 * Binds each row of a news cursor into a list item that shows a title, a formatted date, an
 * optional plain-text brief and an optional cached thumbnail. The constructor reads two labels
 * from the inherited globalStorage; these switch off the thumbnail or the description for every
 * row in the adapter. bindView looks up the child views once for each recycled view and keeps them
 * in a ViewHolder tag. It then converts the row with cursorToNews and styles each field by the
 * row's priority, using either the base class's advanced-config helpers or plain priority colours.
 */
package com.mirivia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.utils.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsCursorAdapter extends BaseCursorAdapter {
	
	public NewsCursorAdapter(Context context, Cursor c, ConfModuleCells moduleCell) {
		super(context, c, moduleCell);
		
		// Only the exact label value "1" turns a flag on; any other value leaves the inherited
		// default.
		if (globalStorage.getLabel("APP_USE_SIMPLEVIEW_NEWS").equals("1")) {
			useSimpleView = true;				
		}
		if (globalStorage.getLabel("APP_HIDE_VD_NEWS").equals("1")) {
			hideViewDesc = true;			
		}
	}	
	
	
	/**
	 * Defines the views for one item in the list.
	 */
    @Override
    public void bindView(View view, Context context, Cursor c) {
    	
    	// A recycled view already carries its holder, so the findViewById lookups, the font setup
    	// and the width calculation below run only the first time each view is bound.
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
    		// The left sub-description is hidden once per view and never made visible again,
    		// because this adapter never fills it.
    		TextView itemSubDescLeft = (TextView) view.findViewById(R.id.itemSubDescLeftTextViewId);
    		itemSubDescLeft.setVisibility(View.GONE);
    		
    		// imgViewWidth is an adapter-wide field, so the width computed here serves all rows.
    		// For example, a screen 1080 px wide at density 3.0 gives 1080 - 60 = 1020 for cell
    		// type "L" and 1080 - 30 = 1050 for "3". Other cell types leave the field unchanged.
    		if ((useAdvConfig) && (requireImageResize)) {
    			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        		float scaleDensity = metrics.density;
        		
        		if (moduleCell.getCellType().equals("L")) {    			
        			imgViewWidth = (int) (metrics.widthPixels - (scaleDensity * 20)); // dp
        		} else if (moduleCell.getCellType().equals("3")) {
        			imgViewWidth = (int) (metrics.widthPixels - (scaleDensity * 10)); // dp
        		}
        	}
    		
    		view.setTag(holder);    		
    	}
    	
    	NewsModel news = cursorToNews(c);
    	
    	String priority = news.getPriority();	
    	// The foreground colour is resolved once per row and reused for the title, the date and
    	// the description.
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
    	
    	// A has_updates value of "1" prefixes the title with the APP_DOC_NEW_DATA label; the
    	// comparison is on text, not on a number.
    	if (news.getItemUpdated().equals("1")) {
    		holder.itemTitle.setText(globalStorage.getLabel("APP_DOC_NEW_DATA") + news.getTitle());
    	} else {
    		holder.itemTitle.setText(news.getTitle());
    	}
    	holder.itemSubDescRight.setText(getFormattedDate(news.getNewsDate()));    	
    	
    	if (hideViewDesc) {
    		holder.itemViewDesc.setVisibility(View.GONE);
    	} else {
        	String brief = news.getBrief();
        	String viewDesc = "";
        	
        	if ((brief != null) && (brief.length() > 0)) {
        		// Html.fromHtml strips markup to plain text, and runs of newlines then collapse to
        		// one, so "a\n\n\nb" becomes "a\nb". A null or empty brief still sets empty text,
        		// which clears text left over from a recycled row.
        		viewDesc = Html.fromHtml(brief).toString();
        		viewDesc = viewDesc.replaceAll("\\n+", "\n");
        	} 
        	
        	if (useAdvConfig) {
        		configureViewDescForPriority(holder.itemViewDesc, priority, fgColor);
        	} else {
        		holder.itemViewDesc.setTextColor(fgColor);
        	}
        	
        	holder.itemViewDesc.setText(viewDesc);
    	}
    	
    	if (useSimpleView) {
    		holder.itemImageView.setVisibility(View.GONE);    		
    	} else {
    		String imageUrl = news.getImgUrl();
    		// The thumbnail is looked up by its URL in the shared imageCache, and whatever
    		// getImage returns is handed to setThumbnail.
    		Bitmap bitmap = imageCache.getImage(imageUrl);
    		setThumbnail(holder.itemImageView, bitmap);
    	}
    }
    
    /**
     * Parses a yyyy-MM-dd string in English and reformats it as full weekday name, abbreviated
     * month, two-digit day and four-digit year, using the device's default locale. Any exception
     * during parsing, a null input included, leaves the raw string as the result.
     */
    private String getFormattedDate(String stringDate) {
		String formattedDate = stringDate;
		
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		try {
			Date newDate = inputFormat.parse(stringDate);
			formattedDate = new SimpleDateFormat("EEEE MMM dd, yyyy").format(newDate);
		} catch (Exception e) {
			// on parse failure the raw date string is shown
		}
		
		return formattedDate;
	}
    
    /*
     * Builds a NewsModel from the current cursor row.
     */
    private NewsModel cursorToNews(Cursor cursor) {
		// Each field is read by column name from the cursor's current row, and every value is kept
		// as a string.
		NewsModel news = new NewsModel();
		
		news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		news.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
		news.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
		news.setNewsDate(cursor.getString(cursor.getColumnIndex("newsdate")));
		news.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));
		news.setItemUpdated(cursor.getString(cursor.getColumnIndex("has_updates")));
		
		return news;
	}
}
