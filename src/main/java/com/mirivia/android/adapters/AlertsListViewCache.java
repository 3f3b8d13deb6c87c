/*
 * Holds one inflated alerts row and finds its title and date TextViews lazily. Each findViewById
 * runs at most once per cache, on the first call to its getter, and the result is kept for every
 * later bind of the same recycled row.
 */
package com.mirivia.android.adapters;

import android.view.View;
import android.widget.TextView;

import com.mirivia.android.R;

//support class to hold list view attributes and reduce the expensive operations when scrolling
public class AlertsListViewCache {
	private View baseView;
	private TextView alertsItemTitle;
	private TextView alertsItemDate;

	public View getBaseView() {
        return baseView; 
    }
	
	public TextView getAlertsItemTitle() {
	    if (alertsItemTitle == null) {
	        alertsItemTitle = (TextView) baseView.findViewById(R.id.alertsListItemTitleId);
	    }
	    
	    return alertsItemTitle; 
	}
	
	public TextView getAlertsItemDate() {
        if (alertsItemDate == null) {
            alertsItemDate = (TextView) baseView.findViewById(R.id.alertsListItemDateId);
        }
        
        return alertsItemDate; 
    }
	
	public AlertsListViewCache(View baseView) {
	    this.baseView = baseView; 
	}
}
