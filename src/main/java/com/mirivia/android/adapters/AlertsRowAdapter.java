package com.mirivia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirivia.android.database.model.AlertsModel;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.android.utils.Helper;
import com.mirivia.app.AppTreeGlobalStorage;

import java.util.List;

/**
 * Binds a list of AlertsModel items into rows showing the message and date, styled from global
 * configuration colours. getView either reuses a recycled row, taking its AlertsListViewCache from
 * the view tag, or inflates the row layout and tags it with a new cache. Every bind reapplies the
 * background, text colours and optional custom font, because a recycled row keeps whatever the
 * previous item set on it.
 */
public class AlertsRowAdapter extends ArrayAdapter<AlertsModel> {

	private Context context;
	private int resource;
	private LayoutInflater inflater;
	private static CustomFonts customFonts = CustomFonts.getInstance();
	private AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();

	public AlertsRowAdapter(Context context, int resource,
			List<AlertsModel> objects) {
		super(context, resource, objects);
		
		this.context = context;
		this.resource = resource;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlertsModel model = getItem(position);
		
		AlertsListViewCache cache;  

	    //Check if a view is stored from a row; view recycling
	    if (null == convertView) {
	        convertView = inflater.inflate(resource, null);
	        cache = new AlertsListViewCache(convertView); 
	        // The else branch depends on this tag to get the cache back, so the child lookups are
	        // skipped when this view is recycled.
	        convertView.setTag(cache);
	    } else {
	    	cache = (AlertsListViewCache) convertView.getTag();
	    }
	    
	    // BGCOLOR_DEFAULT and FGCOLOR_DEFAULT go through Color.parseColor, so they must be colour
	    // strings it accepts, such as #RRGGBB, or it throws IllegalArgumentException.
	    Helper.setRoundedCornerBackground(this.context, convertView, Color.parseColor(globalStorage.getConfig("BGCOLOR_DEFAULT")));
	    
	    //display data
	    TextView alertsItemTitle = cache.getAlertsItemTitle();
	    alertsItemTitle.setText(model.getMessage());
	    alertsItemTitle.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_DEFAULT")));
	    if (customFonts.isEnabled()) alertsItemTitle.setTypeface(customFonts.getNormalFont());
	    
	    TextView alertsItemDate = cache.getAlertsItemDate();
	    alertsItemDate.setText(model.getDate());
	    alertsItemDate.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_DEFAULT")));
	    if (customFonts.isEnabled()) alertsItemDate.setTypeface(customFonts.getNormalFont());
	    
		return convertView;
	}

}
