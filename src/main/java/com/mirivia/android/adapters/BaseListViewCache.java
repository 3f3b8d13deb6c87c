/*
 * Declares a base helper whose priority background hook returns at once when the view or the
 * priority is null.
 */
package com.mirivia.android.adapters;

import android.view.View;

public class BaseListViewCache {
	protected void setViewBGColorForPriority(View view, String priority) {
		if (view == null || priority == null) return;
		
		view.getRootView();
		if (priority.equals("4")) {
			
		} else if (priority.equals("3")) {
			
		} else if (priority.equals("2")) {
			
		} else if (priority.equals("1")) {
			
		}
	}
}
