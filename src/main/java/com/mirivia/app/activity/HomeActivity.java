/*
 * Builds and shows a home screen list whose rows come either from home-screen button configuration
 * in the database or from a fixed set of allowed modules. onCreate sets up the toolbar, with an
 * optional two-line title in a chosen custom font, and reads the messages flag. On every resume, a
 * replication check runs before loadData, which sizes the list, has postProcess rebuild listItems,
 * and binds a fresh adapter to it. A tap passes the row at that position to the base navigation
 * handler. In footer HTML, each self-closed img tag has its width rewritten to fill the row.
 */
package com.mirivia.app.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowAdapter;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ConfHSButtonsDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.ConfSimpleCellDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfHSButtons;
import com.mirivia.android.database.model.ConfSimpleCells;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.android.utils.CustomTypefaceSpan;
import com.mirivia.android.utils.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AppTreeBaseActivity implements
		AdapterView.OnItemClickListener {

	protected boolean hasActionBar = false;
	/**
	 * Rows backing the list, in display order; postProcess swaps in a new list, so always read it
	 * through this field.
	 */
	private ArrayList<SimpleRowItem> listItems = new ArrayList<SimpleRowItem>();
	private ArrayAdapter<SimpleRowItem> arrayAdapter;
	private ListView lv;
	/**
	 * Copied from the ALLOW_MESSAGES boolean resource in onCreate; message rows are shown only
	 * when it is true.
	 */
	private boolean supportMessages = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The home screen has no home button but does offer refresh, and up navigation starts
		// disabled.
		hasHomeButton = false;
		hasRefreshButton = true;
		enableUpNavigation(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initialiseToolbar();

		// A custom home icon takes the place of the up indicator, and ignoreUpNavigation is set so
		// the base class does not treat it as a plain up action.
		if (getResources().getBoolean(R.bool.hs_cust_icon)) {
			ignoreUpNavigation = true;
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_customer);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The two-line title is used only when this string resource is exactly "Y".
		if (getResources().getString(R.string.ATL_HS_USE_TWO_LINE_TITLE).equals("Y")) {

			Typeface font = null;
			CustomFonts customFonts = CustomFonts.getInstance();

			// Codes X, I, B and N pick bold italic, italic, bold and normal; any other non-empty
			// code leaves font null, so both title lines keep their default style. An empty code
			// uses the normal font, but only when custom fonts are enabled.
			if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).length() >0) {
				if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("X"))
					font = customFonts.getBoldItalicFont();
				else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("I"))
					font = customFonts.getItalicFont();
				else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("B"))
					font = customFonts.getBoldFont();
				else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("N"))
					font = customFonts.getNormalFont();

			} else if(customFonts.isEnabled())
				font = customFonts.getNormalFont();


			if(font != null) {
				// update first line of title
				TextView tv = (TextView) this.findViewById(R.id.appBarTitle);
				if(tv != null) {
					SpannableString s = new SpannableString(getResources().getString(R.string.ATL_HS_TITLE1_TEXT));
					// The span runs from 0 to the string length, so the whole line takes the font.
					s.setSpan(new CustomTypefaceSpan("",font), 0, s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					tv.setText(s);
				}

				// update second line of title
				TextView tv1 = (TextView) this.findViewById(R.id.appBarSubTitle);
				if(tv1 != null) {
					SpannableString s1 = new SpannableString(getResources().getString(R.string.ATL_HS_TITLE2_TEXT));
					s1.setSpan(new CustomTypefaceSpan("", font), 0, s1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv1.setText(s1);
				}
			}

		} else {
			setTitle(globalStorage.getLabel("APP_HOME_PAGE_TITLE"));
		}

		setTitle(globalStorage.getLabel("APP_HOME_PAGE_TITLE"));

		setAppBgColor();
		supportMessages = getResources().getBoolean(R.bool.ALLOW_MESSAGES);
		// An intent with EXIT set to true finishes the activity as soon as it is created, after
		// setup but before any list is loaded.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
	}

	private void loadData() {
		// show the "no data" view while the initial load is pending
		TextView nodata = (TextView) findViewById(R.id.noDataFoundId);
		// With no stored value the default is true, so on a first run the no-data view is visible.
		if (pref.getBoolean("isInitialLoad", true)) {
			nodata.setVisibility(View.VISIBLE);
		} else {
			nodata.setVisibility(View.GONE);
		}

		imageCache = new ImageCacheManager(this);

		lv = getListViewWithId(R.id.home_list);

		// Set list view margins to 2% of the screen width
		Double value = getWindowManager().getDefaultDisplay().getWidth() * 0.02;
		int margin = (int) Math.round(value);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
		params.setMargins(margin, margin, margin, 0);
		// postProcess replaces listItems, so it has to run before the adapter is built, or the
		// adapter would hold the old list.
		postProcess();

		arrayAdapter = new SimpleRowAdapter(this, R.layout.simple_row_list_item,
				listItems);

        lv.setAdapter(arrayAdapter);
		lv.setOnItemClickListener(this);
        arrayAdapter.notifyDataSetChanged();
	}

	@Override
    public void onResume() {
    	super.onResume();
    	
    	// Because the list is rebuilt on each resume, changes such as new badges show up when the
    	// user returns to this screen.
    	checkIfReplicationRequired();
    	loadData();
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The adapter shares listItems, so the position maps straight to a row, including the logo
		// header row when one is present.
		SimpleRowItem item = listItems.get(position);
		super.handleNavigationClick(view.getContext(), item, false);
	}

	/**
	 * Returns a badge only for the "message" module; every other module gets an empty string. A
	 * null or empty key becomes "ALL", and the lookup needs an entry of the form "message#~#ALL"
	 * in allNewData.
	 */
	private String getBadge(String module, String key, List<String> allNewData,
			AppNewDataHelper newDataHelper){
		String badge="";
		if (module.equals("message")) {
			if (key == null || key.equals("")) {
				key = "ALL";
			}
			if (allNewData.size() > 0 && allNewData.contains(module + "#~#" + key)) {
				badge=newDataHelper.getBadgesForModule(module, key, allNewData);
			} 

		}
		return badge;
	}

	/**
	 * True only when the APP_BARCODE_SYMBOL label is non-empty, a barcode is stored in
	 * preferences, and no barcode error is stored.
	 */
	private boolean isBarcodeAllowed() {
		// check if barcode is allowed at the time of displaying option on home screen
		if(globalStorage.getLabel("APP_BARCODE_SYMBOL") != null &&
				globalStorage.getLabel("APP_BARCODE_SYMBOL").length() > 0) {
			String code = pref.getString("barcode", "");
			String error = pref.getString("barcode_error", "");
			if(code.length() > 0 && error.length() == 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Rebuilds listItems in this order: optional logo header, then configured or module rows, then
	 * an optional footer. The data source is opened here and closed before the footer is built.
	 */
	private void postProcess() {
		String str = null;

		dataSource = new DataSource(this);
		dataSource.open();

		AppNewDataHelper newDataHelper = new AppNewDataHelper(dataSource
				.getDatabase());
		List<String> allNewData = newDataHelper.getAllNewData();
		listItems = new ArrayList<SimpleRowItem>();
		
		// Looks up the Android-specific logo first and falls back to the general logo URL; without
		// either image there is no header row.
		Bitmap image = imageCache.getImage(globalStorage.getLabel("APP_HOME_LOGO_ANDROID_URL"));
		if (image == null){
			image = 	imageCache.getImage(globalStorage.getLabel("APP_HOME_LOGO_URL"));
		}
		if (image != null) {
			SimpleRowItem item = new SimpleRowItem();
			item.setTitle("HEADER");
			item.setThumbnail(image);
			item.setHeader(true);
			listItems.add(item);
		}
		
		if (isAdvRequest) {
			ConfPageDataHelper pageHelper = new ConfPageDataHelper(
					dataSource.getDatabase());
			setAdvPageBackground(pageHelper.getPageConfig("", "A", ""));
			
			// process home screen buttons
			ConfHSButtonsDataHelper hsHelper = new ConfHSButtonsDataHelper(
					dataSource.getDatabase());
			UserGroupDataHelper groupHelper = new UserGroupDataHelper(
                    dataSource.getDatabase());
			ArrayList<String> groupList = groupHelper.getUserGroups();
			// Only the buttons returned for the user's groups are listed.
			ArrayList<ConfHSButtons> configBtnList = hsHelper.getAllHSButtons(groupList);
			
			ArrayList<Integer> nestedLinkList = new ArrayList<Integer>();
			Map<String, ArticleModel> configArtList = null;
			String articleIds = null;
			// First pass: joins article keys with commas (for example "12,15") and collects each
			// link cell id once, so both can be fetched in one query apiece.
			for (ConfHSButtons btn : configBtnList) {
				if (btn.getModule().equals("article") && btn.getModuleKey().length() > 0) {
					if (articleIds != null)
						articleIds += "," + btn.getModuleKey();
					else
						articleIds = btn.getModuleKey();
				}
				
				if (btn.getLinkCellId() > 0 && !nestedLinkList.contains(btn.getLinkCellId())) {
					nestedLinkList.add(btn.getLinkCellId());
				}
			}
			// Queries articles only when at least one article button has a key; the ids are
			// wrapped as "(12,15)".
			if (articleIds != null)
				configArtList = hsHelper.getArticlesForId("(" + articleIds + ")");
			
			Map<String, ConfSimpleCells> configSimpleCellList = null;
			if (nestedLinkList.size() > 0) {
				// The list prints as "[3, 7]", which becomes "(3, 7)" for the cell query.
				String cellIds = nestedLinkList.toString();
				cellIds = cellIds.replace("[", "(");
				cellIds = cellIds.replace("]", ")");
                ConfSimpleCellDataHelper simpleCellHelper = new ConfSimpleCellDataHelper(dataSource.getDatabase());
				configSimpleCellList = simpleCellHelper.getSimpleCellForIds(cellIds);
			}

			boolean allowBarcode = isBarcodeAllowed();

			// Second pass: skips message buttons when messages are off and barcode buttons when no
			// valid barcode is stored.
			for (ConfHSButtons btn : configBtnList) {
				if ((btn.getModule().equals("message") && !supportMessages) || (btn.getModule().equals("barcode") && !allowBarcode))
					continue;

				SimpleRowItem item = new SimpleRowItem();
				item.setAdvancesConfig(true);
				item.setTitle(btn.getTitle());
				item.setViewDesc(btn.getDesc());
				str = btn.getImgUrl(); 
				if (str != null && str.length() > 0) {
					Bitmap localImage = imageCache.getImage(str);
					item.setThumbnail(localImage);
				}

				item.setModule(btn.getModule());
				item.setTarget(btn.getKeyType());
				item.setDesc(btn.getModuleKey());

				if (btn.getModule().equals("article") && btn.getModuleKey().length() > 0 
				&& configArtList != null && configArtList.size() > 0) {
					// The article map is keyed by module key; when no article matches, the row
					// keeps its default link type.
					ArticleModel article = configArtList.get(btn.getModuleKey());
					if (article != null)
							item.setLinkType(article.getDocType());
				}
				if (btn.getLinkCellId() > 0 && configSimpleCellList != null && configSimpleCellList.size() > 0) {
					// Cell ids are looked up as strings, so the int id is turned into text first.
					ConfSimpleCells cell = configSimpleCellList.get(btn.getLinkCellId() + "");
					item.setCellConfig(cell);
				}
				item.setBadge(getBadge(btn.getModule(), btn.getModuleKey(), allNewData, newDataHelper));
				listItems.add(item);
			}

		} else {
			// Without advanced configuration, each allowed module adds one row in this fixed
			// order.
			if (globalStorage.isModuleAllowed("about_us")) {
				SimpleRowItem item = new SimpleRowItem();
				item.setTitle(globalStorage.getLabel("APP_HOME_ABOUT_US_LINK"));
				item.setModule("about_us");
				listItems.add(item);
			}

			// Notification
			if (globalStorage.isModuleAllowed("alerts")) {
				SimpleRowItem item = new SimpleRowItem();
				item.setTitle(globalStorage.getLabel("APP_HOME_NOTIFICATIONS_LINK"));
				item.setModule("alerts");
				listItems.add(item);
			}

			if (globalStorage.isModuleAllowed("nf")) {
				SimpleRowItem item = new SimpleRowItem();
				item.setTitle(globalStorage.getLabel("APP_HOME_NEWS_FEED_LINK"));
				item.setModule("nf");
				item.setBadge(getBadge("nf", "ALL", allNewData, newDataHelper));
				listItems.add(item);
			}
			if (globalStorage.isModuleAllowed("news")) {
				SimpleRowItem item = new SimpleRowItem();
				item.setTitle(globalStorage.getLabel("APP_HOME_NEWS_LINK"));
				item.setModule("news");
				item.setBadge(getBadge("news", "ALL", allNewData, newDataHelper));
				listItems.add(item);
			}
			if (globalStorage.isModuleAllowed("event")) {
				SimpleRowItem item = new SimpleRowItem();
				item.setTitle(globalStorage.getLabel("APP_HOME_EVENTS_LINK"));
				item.setModule("event");
				item.setBadge(getBadge("event", "ALL", allNewData, newDataHelper));
				listItems.add(item);
			}
			

			if (globalStorage.isModuleAllowed("directory")) {
				SimpleRowItem item = new SimpleRowItem();
				item.setTitle(globalStorage.getLabel("APP_HOME_DIRECTORY_LINK"));
				item.setModule("directory");
				item.setBadge(getBadge("directory", "ALL", allNewData, newDataHelper));
				listItems.add(item);
			}

			if (globalStorage.isModuleAllowed("service")) {
				SimpleRowItem item = new SimpleRowItem();
				item.setTitle(globalStorage.getLabel("APP_HOME_SERVICE_LINK"));
				item.setModule("service");
				item.setBadge(getBadge("service", "ALL", allNewData, newDataHelper));
				listItems.add(item);
			}
			
			if (supportMessages && globalStorage.isModuleAllowed("message")) {
				SimpleRowItem item = new SimpleRowItem();
				item.setTitle(globalStorage.getLabel("APP_HOME_MESSAGES_LINK"));
				item.setModule("message");
				item.setBadge(getBadge("message", "ALL", allNewData, newDataHelper));
				listItems.add(item);
			}

			if (globalStorage.isModuleAllowed("article")) {
				// Root articles are added as ready-made rows from global storage.
				listItems.addAll(globalStorage.getRootArticlesList());
			}

			// Add "Filter" link on app home page
			if (globalStorage.isModuleAllowed("filter")) {
				SimpleRowItem item = new SimpleRowItem();

				item.setTitle(globalStorage.getLabel("APP_HOME_FILTER_LINK"));
				item.setModule("filter");
				listItems.add(item);
			}
		}
		
		dataSource.close();

		//add footer
		str = globalStorage.getLabel("APPLICATION_FOOTER_BRIEF_RT");
		// The footer row carries the image directory in its module field and the rewritten HTML in
		// its description.
		if (str != null && str.length() > 0) {
			SimpleRowItem item = new SimpleRowItem();
			item.setTitle("FOOTER");
			item.setModule(imageCache.getImageDirectory());
			item.setDesc(replaceImgSrcToLocalImg(str));
			item.setFooter(true);
			listItems.add(item);
		}
		
	}
	
	/**
	 * Copies the text and passes each self-closed img tag through fixImageWidth. For example,
	 * a<img width="50"/>b becomes a<img width="100%"/>b. Text with no img tag is returned as it
	 * is.
	 */
	private String replaceImgSrcToLocalImg(String text) {
		int offset = text.indexOf("<img");
		if (offset < 0)
			return text;

		int lastOffset = 0;
		StringBuffer buffer = new StringBuffer();
		while (offset >=0) {
			buffer.append(text.substring(lastOffset, offset));
			int end = text.indexOf("/>", offset);
			// With no closing "/>", the loop stops, and everything from this tag onward is
			// appended unchanged.
			if (end < 0) {
				// tag is not self-closed; keep the rest unchanged
				lastOffset = offset;
				break;
			}
			// Moves past the two characters of "/>" so that the next search starts after this tag.
			lastOffset = end + 2;
			buffer.append(fixImageWidth(text.substring(offset, lastOffset)));

			offset = text.indexOf("<img", lastOffset);
		}
		// Appends whatever follows the last processed tag.
		if (lastOffset < text.length()) {
			buffer.append(text.substring(lastOffset));
		}
		return buffer.toString();
    }
	
	/**
	 * Replaces the first width value with 100%. For example, in <img width="320" src="a.png"/>,
	 * "width=" is found at 5 and offset moves to 12, just past the opening quote. The closing
	 * quote is at 15, which gives <img width="100%" src="a.png"/>.
	 */
	private String fixImageWidth(String imgText) {
		int offset = imgText.indexOf("width=");
		// Index 0 cannot match, because the tag text starts with "<img".
		if (offset > 0) {
			// Skips the 7 characters of width=" so that offset lands on the first character of the
			// value.
			offset += 7;
			int end = imgText.indexOf("\"", offset);
			if (end > 0)
				return imgText.substring(0, offset) + "100%" + imgText.substring(end);
		}
		return imgText;
	}
}
