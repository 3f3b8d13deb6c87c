/*
 * Shows one service record, looked up by the "id" extra, with its title, address, distance,
 * optional thumbnail, HTML description and related records. onCreate opens a DataSource, reads the
 * record through ServiceDataHelper, colours the header from the record's priority, fills the
 * views, asks for related data and closes the database again, all before it returns. The header
 * and the forward action both hand the record to serviceSelected. Configured labels and a boolean
 * resource decide whether the thumbnail and the address are hidden.
 */
package com.mirivia.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.ServiceDataHelper;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.Helper;
import com.mirivia.android.utils.ImageCacheManager;

public class ServiceDetailActivity extends AppTreeBaseActivity {
	
	/**
	 * Built on the database opened in onCreate; populateRelated uses it before that database is
	 * closed.
	 */
	private ServiceDataHelper dataHelper;
	private String docId;
	private ServiceModel serviceItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already true while the base class initialises.
		this.isDetailView = true;
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_service_detail);
		
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();

		setTitle(globalStorage.getLabel("APP_SERVICE_LIST_PAGE_TITLE"));
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras no record is loaded and the screen keeps its layout defaults.
			docId = extras.getString("id");

			dataSource = new DataSource(this);
            dataSource.open();
            dataHelper =  new ServiceDataHelper(dataSource.getDatabase());
            serviceItem = dataHelper.getService(docId);
            // Called before any view below is coloured with bgColor or fontColor.
            setBgAndFgColors(serviceItem.getPriority(), this);
            
            RelativeLayout headerSection = (RelativeLayout) findViewById(R.id.ServiceHeaderSecId);
        	if (headerSection != null) {
        		Helper.setRoundedCornerBackground(this, headerSection, bgColor);
        		headerSection.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View v) {
        				// Tapping the header passes the record to serviceSelected with the same
        				// true flag that forwardClicked uses.
        				serviceSelected(v.getContext(), serviceItem, true);
        			} 
        		});
        	}
            
            if (isAdvRequest) {
            	ConfPageDataHelper confHelper = new ConfPageDataHelper(dataSource.getDatabase());
    			setAdvPageBackground(confHelper.getPageConfig("service", "D", ""));
            }
		
			if (serviceItem != null && serviceItem.getTitle() != null) {
				
				boolean hideImage = false;
				// Either the simple-view label being "1" or the HIDE_DETAIL_THUMBNAIL resource is
				// enough to hide the thumbnail.
				if (globalStorage.getLabel("APP_USE_SIMPLEVIEW_SERVICES").equals("1") || getResources().getBoolean(R.bool.HIDE_DETAIL_THUMBNAIL)) {
					hideImage = true;
				}
				
				boolean hideVisitorData = false;
				if (globalStorage.getLabel("APP_HIDE_VD_SERVICES").equals("1")) {
					hideVisitorData = true;
				}
				
				TextView serviceTitle = (TextView)findViewById(R.id.serviceDetailTitleId);
				serviceTitle.setText(serviceItem.getTitle());
				serviceTitle.setTextColor(fontColor);
				
				TextView serviceAddress = (TextView)findViewById(R.id.serviceDetailAddressId);
				if (hideVisitorData) serviceAddress.setVisibility(View.GONE);
				else {
					String address = serviceItem.getAddress();
					// A null or empty address leaves the view's layout text and colour unchanged.
					if (address != null && address.length() > 0) {
						// After HTML is turned into plain text, addresses shorter than five
						// characters lose all newlines, while longer ones keep line breaks with
						// each run collapsed to one, e.g. "A\n\n\nB" becomes "A\nB".
						if (address.length() < 5) address = Html.fromHtml(address).toString().replaceAll("\\n","");
						else address = Html.fromHtml(address).toString().replaceAll("\\n+","\n");
						serviceAddress.setText(address);
						serviceAddress.setTextColor(fontColor);
					}
				}
				
				TextView serviceDistance = (TextView)findViewById(R.id.serviceDetailLocId);
				serviceDistance.setText(serviceItem.getDistance());		
				serviceDistance.setTextColor(fontColor);
				
				if (customFonts.isEnabled()) {
					serviceTitle.setTypeface(customFonts.getBoldFont());
					serviceAddress.setTypeface(customFonts.getNormalFont());
					serviceDistance.setTypeface(customFonts.getNormalFont());
				}
				
				ImageView serviceThumb = (ImageView)findViewById(R.id.serviceDetailImgId);
				if (hideImage == true) serviceThumb.setVisibility(View.GONE);
				else {
					imageCache = new ImageCacheManager(this);
					Bitmap image = imageCache.getImage(serviceItem.getImgUrl());
					// When the cache returns no bitmap the image view keeps whatever the layout
					// gives it.
					if (image != null) {
						serviceThumb.setImageBitmap(image);
					} 
				}
				
		    	loadWebView(R.id.serviceDetailWebViewId, serviceItem.getDescription());
		    	
		    	//Populate relationship data
		    	populateRelated(docId);
			}
			
			if (isAdvRequest) {
				ConfPageDataHelper confHelper = new ConfPageDataHelper(dataSource.getDatabase());
    			setAdvPageBackground(confHelper.getPageConfig("service", "D", ""));
            }
			// Closes the database opened above; every query this screen makes runs before this
			// line.
			dataSource.close();
		}
	}
	
	/**
	 * Asks the helper for events, services, directory entries and news related to the given
	 * document id.
	 */
	private void populateRelated(String docId) {
		dataHelper.getRelatedEvents(docId);
		dataHelper.getRelatedServices(docId);
		dataHelper.getRelatedDirectory(docId);
		dataHelper.getRelatedNews(docId);
	}
	
	@Override
	public void forwardClicked() {
		// Acts only when a record with a title was loaded, the same condition onCreate uses before
		// filling the views.
		if (serviceItem != null && serviceItem.getTitle() != null) {
			serviceSelected(this, serviceItem, true);
		}
	}
	
}
