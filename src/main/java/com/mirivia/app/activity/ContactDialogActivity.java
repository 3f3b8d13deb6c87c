/*
 * Shows a dialog of contact actions (call, SMS, email, website, map, calendar, share, open link,
 * more details) for one record named by the "type" and "id" intent extras. onCreate loads the
 * record from the local database into the string fields, or takes a title and URL straight from
 * the extras for "facebook" and "twitter". setButtonLabels then fills the labels and setButtons
 * reveals only the buttons whose data is present. The click listeners read the same fields, launch
 * another activity or intent, and then finish the dialog.
 */
package com.mirivia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.DirectoryDataHelper;
import com.mirivia.android.database.EventsDataHelper;
import com.mirivia.android.database.NewsDataHelper;
import com.mirivia.android.database.ServiceDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.BaseModel;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.library.AppTreeBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ContactDialogActivity extends AppTreeBaseActivity 
{
	/**
	 * Contact data copied from the loaded record; they stay null when no record is found, and
	 * setButtons treats null or empty as absent.
	 */
	private String title = null, phoneNo = null, mobileNo = null, emailId = null, website = null, mapLocation = null, desc = null;
	/**
	 * Per-record button labels; setButtonLabels replaces each null or empty label with an app-wide
	 * default label.
	 */
	private String phoneBtnLbl = null, mobileBtnLbl = null, smsBtnLbl = null, mapBtnLbl = null, emailBtnLbl = null, websiteBtnLbl = null, moreDetailsBtnLbl = null;
	/**
	 * The "id" and "type" extras; type selects the loading branch, the more-details target and the
	 * share path.
	 */
	private String docId = null, type = null;
	/**
	 * Kept only for the "event" type; its presence also decides whether the calendar button
	 * appears and whether addToCalendar does anything.
	 */
	private EventModel event = null;
	/**
	 * Kept only for the "article" type so visitWebsite can read its secured-link flag.
	 */
	private ArticleModel article;
	/**
	 * Set only from the "url" extra of the "facebook" and "twitter" types; it drives the open-link
	 * button and the share text for those types.
	 */
	private String linkUrl = null;
	/**
	 * Starts true and is overwritten by each database branch; its value does not change which
	 * buttons are shown here.
	 */
	private boolean hasAdditionalDetails = true;
	
	/**
	 * Button colours, fetched once in onCreate and applied to every button this dialog shows.
	 */
	private int bgColor,fgColor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// These two settings are assigned before super.onCreate runs.
		lockToPortrait = false;
		enableActionButtons(false);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_dialog);
		setAppBgColor();
		
		String priority = null;
		// Looked up with a null priority, so every button gets the same colour pair.
		bgColor = globalStorage.getBgColorForPriority(priority);
		fgColor = globalStorage.getFgColorForPriority(priority);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras, no record is loaded and no action buttons are set up; only the cancel
		// button below is configured.
		if(extras != null) 
		{
			docId = extras.getString("id");
			type = extras.getString("type");
			// The value "YES" hides the more-details button further down.
			String fromArticlesScreen = extras.getString("local");
			
			/* Get data from table */
			dataSource = new DataSource(this);
	    	// Each helper below reads through this one open database, which is closed after the
	    	// branch runs; nothing after the close reads from it.
	    	dataSource.open();
	    	
	    	/* Load the details for the given type */
	    	if(type != null && type.equals("article"))
	    	{
	    		ArticleDataHelper dataHelper = new ArticleDataHelper(dataSource.getDatabase());
	    		article = dataHelper.getArticle(docId);
	    		// This runs before the null check on the record, so hasAdditionalDetails receives
	    		// the record even when it is null.
	    		hasAdditionalDetails = hasAdditionalDetails(article);
	    		
	    		// A missing record or a null title leaves every field and label null, so
	    		// setButtons shows only the share button.
	    		if(article != null && article.getTitle() != null)
		    	{
		    		title = article.getTitle();
		    		phoneNo = article.getPhone();
		    		mobileNo = article.getMobile();
		    		website = article.getWebsite();
		    		emailId = article.getEmail();
		    		mapLocation = article.getMapLocation();
		    		desc = article.getDescription();
		    		setButtonLabels(article);
		    	}
	    	}
	    	else if(type != null && type.equals("news"))
	    	{
	    		NewsDataHelper dataHelper = new NewsDataHelper(dataSource.getDatabase());
		    	NewsModel news = dataHelper.getNews(docId);
		    	hasAdditionalDetails = hasAdditionalDetails(news);
		    	if(news != null && news.getTitle() != null)
		    	{
		    		title = news.getTitle();
		    		phoneNo = news.getPhone();
		    		mobileNo = news.getMobile();
		    		website = news.getWebsite();
		    		emailId = news.getEmail();
		    		mapLocation = news.getMapLocation();
		    		desc = news.getDescription();
		    		setButtonLabels(news);
		    	}
	    	}
	    	else if(type != null && type.equals("event"))
	    	{
	    		EventsDataHelper dataHelper = new EventsDataHelper(dataSource.getDatabase());
	    		event = dataHelper.getEvent(docId);
	    		hasAdditionalDetails = hasAdditionalDetails(event);
	    		
	    		if(event != null && event.getTitle() != null)
		    	{
		    		title = event.getTitle();
		    		phoneNo = event.getPhone();
		    		mobileNo = event.getMobile();
		    		website = event.getWebsite();
		    		emailId = event.getEmail();
		    		mapLocation = event.getMapLocation();
		    		desc = event.getDescription();
		    		setButtonLabels(event);
		    	}
	    	}
	    	else if(type != null && type.equals("dir"))
	    	{
	    		DirectoryDataHelper dataHelper = new DirectoryDataHelper(dataSource.getDatabase());
		    	DirectoryModel dir = dataHelper.getDirectory(docId);
		    	hasAdditionalDetails = hasAdditionalDetails(dir);
	    		// The check uses getTitle, but the dialog title comes from getListTitle.
	    		if(dir != null && dir.getTitle() != null)
		    	{
		    		title = dir.getListTitle();
		    		phoneNo = dir.getPhone();
		    		mobileNo = dir.getMobile();
		    		website = dir.getWebsite();
		    		emailId = dir.getEmail();
		    		mapLocation = dir.getMapLocation();
		    		desc = dir.getDescription();
		    		setButtonLabels(dir);
		    	}
	    	}
	    	else if(type != null && type.equals("service"))
	    	{
	    		ServiceDataHelper dataHelper = new ServiceDataHelper(dataSource.getDatabase());
	    		ServiceModel svc = dataHelper.getService(docId);
	    		hasAdditionalDetails = hasAdditionalDetails(svc);
	    		if(svc != null && svc.getTitle() != null)
		    	{
		    		title = svc.getTitle();
		    		phoneNo = svc.getPhone();
		    		mobileNo = svc.getMobile();
		    		website = svc.getWebsite();
		    		emailId = svc.getEmail();
		    		mapLocation = svc.getMapLocation();
		    		desc = svc.getDescription();
		    		setButtonLabels(svc);
		    	}
	    	}
	    	else if(type != null && type.equals("facebook"))
	    	{
	    		// Social entries have no database row; setButtonLabels is not called, so only the
	    		// share and open-link buttons can appear.
	    		title = extras.getString("title");
	    		linkUrl = extras.getString("url");
	    	}
	    	else if(type != null && type.equals("twitter"))
	    	{
	    		title = extras.getString("title");
	    		linkUrl = extras.getString("url");
	    	}
	    	
	    	/* Close DB */
	    	dataSource.close();
	    	
	    	// Runs after the fields and labels are filled, because each button's visibility and
	    	// text are decided from them.
	    	setButtons();
	    	
	    	/* Title styling */
	    	int fontColor = Color.parseColor(globalStorage.getConfig("FGCOLOR_APP"));
	        
	        TextView titleTxt = (TextView)findViewById(R.id.titleTxtId);
	        titleTxt.setText(title);
	        titleTxt.setTextColor(fontColor);
	        if(customFonts.isEnabled())
	        {
	        	titleTxt.setTypeface(customFonts.getBoldFont());
	        }
	        
	        Button moreDetailBtn = (Button)findViewById(R.id.moreDetailsBtnId);
		    moreDetailBtn.setBackgroundColor(bgColor);
		    moreDetailBtn.setTextColor(fgColor);
	    	// From the articles screen the more-details button is hidden whatever the description
	    	// holds.
	    	if(fromArticlesScreen != null && fromArticlesScreen.equals("YES"))
	    	{
	    		moreDetailBtn.setVisibility(View.GONE);
	    		if(hasAdditionalDetails)
	    		{
	    		}
	    	}
	    	else
	    	{
		    	// A description of only whitespace counts as empty. Without a description the
		    	// button is hidden, so the "facebook" and "twitter" types, which leave desc null,
		    	// never wire moreDetails.
		    	if(desc != null && desc.trim().length() > 0)
			    {
			    	moreDetailBtn.setText(moreDetailsBtnLbl);
				    moreDetailBtn.setOnClickListener(moreDetails);
			    }
		    	else
		    	{
		    		moreDetailBtn.setVisibility(View.GONE);
		    		if(hasAdditionalDetails)
				    {
				    }
		    	}
	    	}
	        if(customFonts.isEnabled())
	        {
	        	moreDetailBtn.setTypeface(customFonts.getNormalFont());
	        }
		    
	    } 
		
		/* Cancel Btn */
		Button cancelBtn = (Button)findViewById(R.id.cancelBtnId);
		cancelBtn.setBackgroundColor(bgColor);
		cancelBtn.setTextColor(fgColor);
	    cancelBtn.setText(globalStorage.getLabel("APPLICATION_CANCEL_BUTTON"));
	    cancelBtn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	finish();
            }
 
        });
	    if(customFonts.isEnabled())
        {
        	cancelBtn.setTypeface(customFonts.getNormalFont());
        }
	}
	
	/**
	 * Reveals each action button only when its data is present; it only ever sets VISIBLE, so any
	 * button whose test fails keeps the visibility declared in the layout.
	 */
	private void setButtons()
	{
		
		/* Call Btn */
		Button callPhoneBtn = (Button)findViewById(R.id.callPhoneBtnId);
		// The phone button needs both telephony support and a non-empty number.
		if(supportsTelephony() && phoneNo != null && phoneNo.length() > 0)
		{
			callPhoneBtn.setText(phoneBtnLbl);
			callPhoneBtn.setOnClickListener(callPhone);
			callPhoneBtn.setBackgroundColor(bgColor);
			callPhoneBtn.setTextColor(fgColor);
			callPhoneBtn.setVisibility(View.VISIBLE);
			if(customFonts.isEnabled())
	        {
				callPhoneBtn.setTypeface(customFonts.getNormalFont());
	        }
		}
		
		/* Mobile SMS Btn */
		Button callMobileBtn = (Button)findViewById(R.id.callMobileBtnId);
		// The SMS button is shown only inside this branch, so it appears only when the mobile call
		// button does.
		if(supportsTelephony() && mobileNo != null && mobileNo.length() > 0)
		{
			callMobileBtn.setText(mobileBtnLbl);
			callMobileBtn.setOnClickListener(callMobile);
			callMobileBtn.setBackgroundColor(bgColor);
			callMobileBtn.setTextColor(fgColor);
			callMobileBtn.setVisibility(View.VISIBLE);
			if(customFonts.isEnabled())
	        {
				callMobileBtn.setTypeface(customFonts.getNormalFont());
	        }
			
			/* SMS Btn */
			Button smsBtn = (Button)findViewById(R.id.sendSmsBtnId);
			smsBtn.setText(smsBtnLbl);
			smsBtn.setOnClickListener(sendSMS);
			smsBtn.setBackgroundColor(bgColor);
			smsBtn.setTextColor(fgColor);
			smsBtn.setVisibility(View.VISIBLE);
			if(customFonts.isEnabled())
	        {
				smsBtn.setTypeface(customFonts.getNormalFont());
	        }
		}
		
		/* Email Btn */
		Button emailBtn = (Button)findViewById(R.id.sendEmailBtnId);
		if(emailId != null && emailId.length() > 0)
		{
			emailBtn.setText(emailBtnLbl);
			emailBtn.setOnClickListener(sendEmail);
			emailBtn.setBackgroundColor(bgColor);
			emailBtn.setTextColor(fgColor);
			emailBtn.setVisibility(View.VISIBLE);
			if(customFonts.isEnabled())
	        {
				emailBtn.setTypeface(customFonts.getNormalFont());
	        }
		}
		
		/* Website Btn */
		Button websiteBtn = (Button)findViewById(R.id.visitWebSiteBtnId);
		if(website != null && website.length() > 0)
		{
			websiteBtn.setText(websiteBtnLbl);
			websiteBtn.setOnClickListener(visitWebsite);
			websiteBtn.setBackgroundColor(bgColor);
			websiteBtn.setTextColor(fgColor);
			websiteBtn.setVisibility(View.VISIBLE);
			if(customFonts.isEnabled())
	        {
				websiteBtn.setTypeface(customFonts.getNormalFont());
	        }
		}
		
		/* Map link Btn */
		Button mapBtn = (Button)findViewById(R.id.visitMapBtnId);
		if(mapLocation != null && mapLocation.length() > 0)
		{
			mapBtn.setText(mapBtnLbl);
			mapBtn.setOnClickListener(visitMap);
			mapBtn.setBackgroundColor(bgColor);
			mapBtn.setTextColor(fgColor);
			mapBtn.setVisibility(View.VISIBLE);
			if(customFonts.isEnabled())
	        {
				mapBtn.setTypeface(customFonts.getNormalFont());
	        }
		}
		
		/* Add to calendar Btn */
		if(type != null && type.equals("event") && event != null)
		{
			Button calendarBtn = (Button)findViewById(R.id.addToCalendarBtnId);
			calendarBtn.setText(globalStorage.getLabel("APPLICATION_ADD_TO_CALENDAR_BUTTON"));
			calendarBtn.setOnClickListener(addToCalendar);
			calendarBtn.setBackgroundColor(bgColor);
			calendarBtn.setTextColor(fgColor);
			calendarBtn.setVisibility(View.VISIBLE);
			if(customFonts.isEnabled())
	        {
				calendarBtn.setTypeface(customFonts.getNormalFont());
	        }
		}
		
		/* Share Btn */
		Button shareDetailsBtn = (Button)findViewById(R.id.shareDetailsBtnId);
		// Share is the only action shown for every record, including one that failed to load.
		shareDetailsBtn.setText(globalStorage.getLabel("APPLICATION_ANDROID_SHARE_BUTTON"));
		shareDetailsBtn.setOnClickListener(shareDetails);
		shareDetailsBtn.setBackgroundColor(bgColor);
		shareDetailsBtn.setTextColor(fgColor);
		shareDetailsBtn.setVisibility(View.VISIBLE);
		if(customFonts.isEnabled())
        {
			shareDetailsBtn.setTypeface(customFonts.getNormalFont());
        }
		
		/* Open Link Btn */
		if(linkUrl != null && linkUrl.length() > 0)
		{
			Button openLinkBtn = (Button)findViewById(R.id.openLinkBtnId);
			openLinkBtn.setText(globalStorage.getLabel("APPLICATION_OPEN_LINK_BUTTON"));
			openLinkBtn.setOnClickListener(openLink);
			openLinkBtn.setBackgroundColor(bgColor);
			openLinkBtn.setTextColor(fgColor);
			openLinkBtn.setVisibility(View.VISIBLE);
			if(customFonts.isEnabled())
	        {
				openLinkBtn.setTypeface(customFonts.getNormalFont());
	        }
		}
	}
	
	/**
	 * Copies the record's own labels and falls back to a globalStorage label for each one that is
	 * null or empty. It is called only with a non-null record whose title is not null.
	 */
	private void setButtonLabels(BaseModel model)
	{
		phoneBtnLbl = model.getPhoneLbl();
		mobileBtnLbl = model.getMobileLbl();
		smsBtnLbl = model.getSmsLbl();
		mapBtnLbl = model.getMapLbl();
		emailBtnLbl = model.getEmailLbl();
		websiteBtnLbl = model.getWebsiteLbl();
		moreDetailsBtnLbl = model.getMoreDetailsLbl();
		if(phoneBtnLbl == null || phoneBtnLbl.length() == 0)
		{
			phoneBtnLbl = globalStorage.getLabel("APPLICATION_CALL_PHONE_BUTTON");
		}
		if(mobileBtnLbl == null || mobileBtnLbl.length() == 0)
		{
			mobileBtnLbl = globalStorage.getLabel("APPLICATION_CALL_MOBILE_BUTTON");
		}
		if(smsBtnLbl == null || smsBtnLbl.length() == 0)
		{
			smsBtnLbl = globalStorage.getLabel("APPLICATION_SMS_MOBILE_BUTTON");
		}
		if(mapBtnLbl == null || mapBtnLbl.length() == 0)
		{
			mapBtnLbl = globalStorage.getLabel("APPLICATION_VISIT_MAP_BUTTON");
		}
		if(emailBtnLbl == null || emailBtnLbl.length() == 0)
		{
			emailBtnLbl = globalStorage.getLabel("APPLICATION_EMAIL_BUTTON");
		}
		if(websiteBtnLbl == null || websiteBtnLbl.length() == 0)
		{
			websiteBtnLbl = globalStorage.getLabel("APPLICATION_VISIT_WEBSITE_BUTTON");
		}
		if(moreDetailsBtnLbl == null || moreDetailsBtnLbl.length() == 0)
		{
			moreDetailsBtnLbl = globalStorage.getLabel("APPLICATION_MORE_DETAILS_BUTTON");
		}
	}
	
	/** Event Listener for Call phone button
	*/
	private OnClickListener callPhone = new OnClickListener() 
	{
		// makeCall is given phoneNo, which setButtons only wires when it is non-empty.
		public void onClick(View v) 
		{
			makeCall(phoneNo);
			finish();
		}
	};
	
	/** Event Listener for Call mobile button
	*/
	private OnClickListener callMobile = new OnClickListener() 
	{
		public void onClick(final View view) 
		{
			makeCall(mobileNo);
			finish();
		}
	};
	
	/** Event Listener for more details button
	*/
	private OnClickListener moreDetails = new OnClickListener() 
	{
		// Opens the detail screen that matches type, passing docId, then closes the dialog. Any
		// non-null type other than the four named ones goes to the service detail screen.
		public void onClick(final View view) 
		{
			if(type == null)
			{
				
			}
			else if(type.equals("article"))
			{
				Intent intent = new Intent(view.getContext(), AboutUsActivity.class);
				intent.putExtra("id", docId);
				// Only the article route adds this extra to the intent.
				intent.putExtra("ARTICLE", true);
	    		startActivityForResult(intent, 0);
			}
			else if(type.equals("news"))
			{
				Intent intent = new Intent(view.getContext(), NewsDetailActivity.class);
				intent.putExtra("id", docId);
	    		startActivityForResult(intent, 0);
			}
			else if(type.equals("event"))
			{
				Intent intent = new Intent(view.getContext(), EventDetailActivity.class);
				intent.putExtra("id", docId);
	    		startActivityForResult(intent, 0);
			}
			else if(type.equals("dir"))
			{
				Intent intent = new Intent(view.getContext(), DirectoryDetailActivity.class);
				intent.putExtra("id", docId);
	    		startActivityForResult(intent, 0);	
			}
			else
			{
				Intent intent = new Intent(view.getContext(), ServiceDetailActivity.class);
				intent.putExtra("id", docId);
	    		startActivityForResult(intent, 0);
			}

			finish();
		}
	};
	
	/** Event Listener for send SMS button
	*/
	private OnClickListener sendSMS = new OnClickListener() 
	{
		public void onClick(final View view) 
		{
			// A VIEW intent with the MMS/SMS directory type and an "address" extra hands the
			// mobile number and a preset body to the messaging app.
			final Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", "Default Message"); 
			sendIntent.putExtra("address", mobileNo);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity( sendIntent );
			finish();
		}
	};
	
	/** Event Listener for send email button
	*/
	private OnClickListener sendEmail = new OnClickListener() 
	{
		public void onClick(final View view) 
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("plain/text");
			// EXTRA_EMAIL takes an array of recipients; here it holds the single stored address.
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailId });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, globalStorage.getLabel("APPLICATION_EMAIL_DEFAULT_SUBJECT"));
			// The chooser is given an empty title, and the dialog closes once the chooser starts.
			startActivity(Intent.createChooser(i, ""));
			finish();
		}
	};
	
	/** Event Listener for Visit Website button
	*/
	private OnClickListener visitWebsite = new OnClickListener() 
	{
		public void onClick(final View view) 
		{
			String webSiteUrl = website;
			if(!webSiteUrl.startsWith("https://") && !webSiteUrl.startsWith("http://"))
			{
				webSiteUrl = "http://" + webSiteUrl; 
			}
			
			// Only an article whose secured-link value is exactly "1" is opened as secured; every
			// other type has a null article and gets false.
			boolean isSecuredLink = (article != null && article.getSecuredLink() != null && article.getSecuredLink().equals("1"))?true:false;
			// This calls the four-argument openLink method, not the openLink listener field of the
			// same name.
			openLink(webSiteUrl, title, isSecuredLink , false);
			finish();
		}
	};
	
	/** Event Listener for Visit Map button
	*/
	private OnClickListener visitMap = new OnClickListener() 
	{
		public void onClick(final View view) 
		{
			String mapUrl = mapLocation;
			// The map location goes through the same scheme prefixing as the website before it is
			// opened as a plain link.
			if(!mapUrl.startsWith("https://") && !mapUrl.startsWith("http://"))
			{
				mapUrl = "http://" + mapUrl; 
			}
			
			openLink(mapUrl, title, false, false);
			finish();
		}
	};
	
	/** Event Listener for Open Link button
	*/
	private OnClickListener openLink = new OnClickListener() 
	{
		public void onClick(final View view) 
		{
			String linkUrlTemp = linkUrl;
			// linkUrl is non-empty here, because setButtons only wires this listener when it has a
			// value.
			if(!linkUrlTemp.startsWith("https://") && !linkUrlTemp.startsWith("http://"))
			{
				linkUrlTemp = "http://" + linkUrlTemp; 
			}
			openLink(linkUrlTemp, title, false, false);
			finish();
		}
	};
	
	/** Event Listener for Share Details button
	*/
	private OnClickListener shareDetails = new OnClickListener() 
	{
		public void onClick(final View view) 
		{
			// An unknown type leaves the body as the empty string set here, and only the subject
			// carries the title.
			String shareBody = "";
			if(type != null && (type.equals("facebook") || type.equals("twitter")))
			{
				shareBody = linkUrl;
			}
			else
			{
				// Record links join the configured sub-domain, a fixed path for each type and
				// docId; for example, news with docId "42" gives the sub-domain followed by
				// "/x/n/id/42".
				String subDomain = globalStorage.getLabel("APPLICATION_SUB_DOMAIN");
		        if(type != null && type.equals("article"))
		        {
		        	shareBody = subDomain + "/x/art/"+docId;
		        }
		        else if(type != null && type.equals("news"))
		        {
		        	shareBody = subDomain+"/x/n/id/"+docId;
		        }
		        else if(type != null && type.equals("event"))
		        {
		        	shareBody = subDomain+"/x/e/id/"+docId;
		        }
		        else if(type != null && type.equals("dir"))
		        {
		        	shareBody = subDomain+"/x/d/id/"+docId;
		        }
		        else if(type != null && type.equals("service"))
		        {
		        	shareBody = subDomain+"/x/s/id/"+docId;
		        }
			}
			
	        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	        sharingIntent.setType("text/plain");
	        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
	        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	        startActivity(Intent.createChooser(sharingIntent, globalStorage.getLabel("APPLICATION_ANDROID_SHARE_CHOOSER")));
	        
	        finish();
		}
	};
	
	/** Event Listener for Add to calendar button
	*/
	private OnClickListener addToCalendar = new OnClickListener() 
	{
		public void onClick(final View view) 
		{
			if(type != null && type.equals("event") && event != null)
    		{
	    		// getTimeInMilli returns 0 for a missing or malformed date, so a failed parse
	    		// gives time 0 rather than an error.
	    		long startTime = getTimeInMilli(event.getDateStart());
	    		long endTime = getTimeInMilli(event.getDateEnd());
	    		
	    		final Calendar calStart = Calendar.getInstance(); 
	    		calStart.set(
	    				 2018,    //year
	    				 Calendar.JANUARY,     //month 0-11 
	    				 19,    //day
	    				 7, //hour
	    				 30 //minute
	    				);

	    		final Calendar calEnd = Calendar.getInstance(); 
	    		calEnd.set(
	    				 2018,    //year
	    				 Calendar.JANUARY,     //month 0-11 
	    				 19,    //day
	    				 8, //hour
	    				 30 //minute
	    				);
	    		
	    		Intent intent = new Intent(Intent.ACTION_EDIT);
	    		intent.setType("vnd.android.cursor.item/event");
	    		intent.putExtra("title", title);
	    		intent.putExtra("beginTime", startTime);
	    		// An end that fails to parse (0) or falls before the start is replaced by the
	    		// start. For example, a start of 1000 ms with an unparseable end sends 1000 as
	    		// both times.
	    		if(endTime >= startTime)
	    		{
	    			intent.putExtra("endTime", endTime);
	    		}
	    		else
	    		{
	    			intent.putExtra("endTime", startTime);
	    		}
	    		// Only an all-day value of exactly "1" marks the event as all-day; null or any
	    		// other value sends false.
	    		if(event.getAllDay() != null && event.getAllDay().equals("1"))
		    	{
	    			intent.putExtra("allDay", true);
		    	}
	    		else
	    		{
	    			intent.putExtra("allDay", false);
	    		}
	    		intent.putExtra("description", desc);
	    		
	    		// If no app can handle the calendar intent, the exception is swallowed and the
	    		// dialog still closes below.
	    		try
	    		{
	    			startActivity(intent);
	    		}
	    		catch(Exception e)
	    		{
	    			/* no app available to handle the calendar intent */
	    		}
	            
    		}
			// This sits outside the type check, so the dialog closes even when no calendar intent
			// was sent.
			finish();
		}
	};
	
	/************************ Utility Methods **********************************/
	
	private void makeCall(String phoneNumber)
	{
		// All whitespace is removed, then a number that starts with "44" gains a leading "+"; for
		// example, "44 12 34" becomes "+441234". The caller must pass a non-null string.
		phoneNumber = phoneNumber.replaceAll("\\s","");
		if(phoneNumber.startsWith("44"))
		{
			phoneNumber = "+"+phoneNumber;
		}
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string in the device's default time zone into epoch
	 * milliseconds.
	 */
	private long getTimeInMilli(String dateStr)
	{
		long millis = 0;
		try 
		{
			// A new formatter is built on every call. A null input throws inside the try, and so
			// does a string that does not match the pattern.
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);  
			millis = d.getTime();
			
		} 
		catch (Exception e) 
		{
		}
		// 0 is returned both for a failed parse and for a date that really is the epoch, so
		// callers cannot tell the two apart.
		return millis;
	}
}
