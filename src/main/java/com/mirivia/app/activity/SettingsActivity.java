/*
 * Builds the settings screen as a list of rows: an optional banner image, a greeting, security
 * actions, and a footer text. The rows are rebuilt from the database and labels on each onResume.
 * Membership in user group "VU" yields a logout row; otherwise the rows are register, login and
 * reset. Tapping logout runs GetDataFromServer, which tells the server when a network and a device
 * id are available. Its onPostExecute then runs logoutUser on the UI thread, which clears local
 * groups and user preferences. logoutUser then either rebuilds the list or closes the screen.
 */
package com.mirivia.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowAdapter;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.ConfDefaultCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.ConfSimpleCellDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.database.model.ConfDefaultCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.ConfSimpleCells;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.ImageCacheManager;
import com.mirivia.android.utils.UserSecurity;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener{
	
	private ArrayAdapter<SimpleRowItem> arrayAdapter;
	private ListView lv;
	private GetDataFromServer myThread = null;
	private String custId = null;
	/**
	 * Set to false when the login method label is "1"; passed to UserSecurity for the server
	 * logout request.
	 */
	private boolean usePost = true;
	protected boolean hasActionBar = false;
	/**
	 * postProcess replaces this list, and onItemClick indexes into it. The adapter must therefore
	 * be built after postProcess so both refer to the same list.
	 */
	private ArrayList<SimpleRowItem> listItems = new ArrayList<SimpleRowItem>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();
        setTitle(globalStorage.getLabel("APP_SETTINGS_PAGE_TITLE"));
        custId = getResources().getString(R.string.CUST_ID);
        String method = globalStorage.getLabel("APP_CUST_SEC_LOGIN_METHOD");
		if(method != null && method.equals("1")){
			usePost = false;
		}
    }
    
	private void loadData() {
		// A fresh cache manager is created before postProcess, which reads the banner image from
		// it.
		imageCache = new ImageCacheManager(this);
		
		lv = getListViewWithId(R.id.settings_list);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Side and top margins are 2% of the screen width, with no bottom margin. Example: a width
		// of 1080 gives 21.6, rounded to 22.
		int margin = (int) Math.round(width*0.02);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, 0); 
		
		// Must run before the adapter is created, since it swaps in a new listItems instance.
		postProcess();
		
		arrayAdapter = new SimpleRowAdapter(this,R.layout.simple_row_list_item,listItems);
		lv.setAdapter(arrayAdapter);
		lv.setOnItemClickListener(this);
		arrayAdapter.notifyDataSetChanged();
	}
    
    @Override
    public void onResume() {
        super.onResume();
    	
        // Rebuilding on every resume switches the rows between logout and register/login after
        // returning from the security screens.
        checkIfReplicationRequired();
    	
        loadData();
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// List positions map one-to-one onto listItems, because the adapter was built from this
    	// same list.
    	SimpleRowItem item = listItems.get(position);
    	// Banner, greeting and footer rows are not actionable. The footer is also flagged as a
    	// header.
    	if(!item.isHeader() && !item.isFooter()){
    		if(item.getModule().equals("security")){
        		String linkType = item.getLinkType();
        		// "R" opens registration, "S" opens login and "LO" logs out. Any other link type,
        		// such as the reset row's empty string, opens the reset screen.
        		if(linkType.equals("R")){
        			Intent intent = new Intent(view.getContext(), SecurityRegisterActivity.class);
        	    	startActivityForResult(intent, 0);
        		} else if(linkType.equals("S")){
        			Intent intent = new Intent(view.getContext(), SecurityLoginActivity.class);
        	    	startActivityForResult(intent, 0);
        		} else if(linkType.equals("LO")){
        			// The progress bar stays visible until logoutUser hides it after the
        			// background task ends.
        			ProgressBar progressBar_sec = (ProgressBar) findViewById(R.id.secProgressBar);
        			progressBar_sec.setVisibility(View.VISIBLE); // Display the Progressbar
        			myThread = new GetDataFromServer();
        			myThread.execute();
        		} else {
        			Intent intent = new Intent(view.getContext(), SecurityResetActivity.class);
        	    	startActivityForResult(intent, 0);
        		}
        	}
    	}
    }
    
    /**
     * Runs after the server call whatever its outcome, so the local logout also happens offline.
     */
    private void logoutUser(){
    	SharedPreferences.Editor edit = null;
    	ProgressBar progressBar_sec;
    	progressBar_sec = (ProgressBar) findViewById(R.id.secProgressBar);
    	progressBar_sec.setVisibility(View.GONE); // Hide the Progressbar
    	dataSource = new DataSource(this);
		dataSource.open();
		UserGroupDataHelper userGrpHelper = new UserGroupDataHelper(dataSource.getDatabase());
		// With the groups removed, postProcess no longer finds "VU" and shows register/login rows
		// instead of logout.
		userGrpHelper.deleteAllGroups();
		dataSource.close();
    	edit = pref.edit();
    	edit.putString("user_email", "");
    	edit.putString("user_firstname", "");
    	edit.putString("user_passcode", "");
    	edit.putString("barcode", "");
    	edit.putString("barcode_error", "");
		edit.commit();
		// With swipe menu config "2" the screen stays open and is rebuilt; otherwise it closes.
		if(swipeMenuConfig != null && swipeMenuConfig.equals("2")){
			loadData();
		} else {
			finish();
		}
    }
    
    private void postProcess(){
    	String headerMsg = null, footerMsg = null;
    	// Rows are appended in display order: banner, greeting, security actions, footer.
    	listItems = new ArrayList<SimpleRowItem>();
    	dataSource = new DataSource(this);
    	dataSource.open();
    	UserGroupDataHelper userGrpHelper = new UserGroupDataHelper(dataSource.getDatabase());
    	ArrayList<String> groupCodes = userGrpHelper.getUserGroups();
    	// Presence of group "VU" selects the second greeting, with the stored first name appended
    	// when there is one.
    	if(groupCodes != null && groupCodes.contains("VU")){
    		headerMsg = globalStorage.getLabel("APP_SETTINGS_PAGE_PRETEXT2");
    		if(pref.getString("user_firstname", "").length() > 0){
    			headerMsg += pref.getString("user_firstname", "");
    		}
    		
    	} else if(globalStorage.getLabel("APP_SETTINGS_PAGE_PRETEXT1") != null){
    		headerMsg = globalStorage.getLabel("APP_SETTINGS_PAGE_PRETEXT1"); 
    	}
    	footerMsg = globalStorage.getLabel("APP_SETTINGS_PAGE_POSTTEXT");
    	
    	Map<String, ConfDefaultCells> defaultCellConfig = new LinkedHashMap<String, ConfDefaultCells>();
    	// Raw map keyed by the string form of cell ids, hence the "" + id lookups below.
    	Map cellConfigMap = new LinkedHashMap();
    	if(isAdvRequest){
    		ConfPageDataHelper confPageHelper = new ConfPageDataHelper(dataSource.getDatabase());
    		ConfPage confPage = confPageHelper.getPageConfig("setting", "A", "");
    		setAdvPageBackground(confPage);
    		ConfDefaultCellDataHelper defaultCellHelper = new ConfDefaultCellDataHelper(dataSource.getDatabase());
    		// The "D" entry of the default config supplies the one linked cell id that all
    		// security rows share.
    		defaultCellConfig = defaultCellHelper.getDefaultConfig("setting", "");
    		ConfSimpleCellDataHelper cellHelper = new ConfSimpleCellDataHelper(dataSource.getDatabase());
    		cellConfigMap = cellHelper.getSimpleCellForIds(null);
    	}
    	
    	String headerImgLabel = globalStorage.getLabel("APP_SETTINGS_PAGE_BANNER_IMG");
    	Bitmap image = imageCache.getImage(headerImgLabel);
    	// The banner row is added only when the cache returns a bitmap for the banner label.
    	if(image != null){
    		SimpleRowItem simpleItemModel = new SimpleRowItem();
			simpleItemModel.setTitle("HEADER");
			simpleItemModel.setThumbnail(image);
			simpleItemModel.setHeader(true);
			listItems.add(simpleItemModel);
		} 
    	if(headerMsg != null && headerMsg.length() > 0) {
    		SimpleRowItem headerItemModel = new SimpleRowItem();
    		headerItemModel.setTitle(headerMsg);
    		headerItemModel.setHeader(true);
    		listItems.add(headerItemModel);
    	}
    	if(globalStorage.isModuleAllowed("security")){
    		// Only one branch runs: a single logout row for "VU" members, or register, login and
    		// reset rows for everyone else.
    		if(groupCodes != null && groupCodes.contains("VU")){
    			SimpleRowItem logoutItem = new SimpleRowItem();
        		logoutItem.setTitle(globalStorage.getLabel("APP_SETTINGS_PAGE_LOGOUT"));
        		logoutItem.setModule("security");
        		logoutItem.setLinkType("LO");
            	if(isAdvRequest){
                	logoutItem.setAdvancesConfig(true);
                	if(defaultCellConfig.containsKey("D")){
                		ConfDefaultCells defaultCellConfigObj = defaultCellConfig.get("D");
                		if(defaultCellConfigObj.getLinkCellId() > 0){
                			// The lookup yields null when the map has no entry for that id,
                			// leaving the row without a cell config.
                			logoutItem.setCellConfig((ConfSimpleCells) cellConfigMap.get("" + defaultCellConfigObj.getLinkCellId()));
                		}
                	}
                }
        		listItems.add(logoutItem);
    		} else {
    			SimpleRowItem registerItem = new SimpleRowItem();
        		registerItem.setTitle(globalStorage.getLabel("APP_SETTINGS_PAGE_REGISTER"));
        		registerItem.setModule("security");
        		registerItem.setLinkType("R");
        		if(isAdvRequest){
        			registerItem.setAdvancesConfig(true);
        			if(defaultCellConfig.containsKey("D")){
                		ConfDefaultCells defaultCellConfigObj = defaultCellConfig.get("D");
                		if(defaultCellConfigObj.getLinkCellId() > 0){
                			registerItem.setCellConfig((ConfSimpleCells) cellConfigMap.get("" + defaultCellConfigObj.getLinkCellId()));
                		}
                	}
        		}
        		listItems.add(registerItem);
        		
        		SimpleRowItem loginItem = new SimpleRowItem();
        		loginItem.setTitle(globalStorage.getLabel("APP_SETTINGS_PAGE_LOGIN"));
        		loginItem.setModule("security");
        		loginItem.setLinkType("S");
        		if(isAdvRequest){
        			loginItem.setAdvancesConfig(true);
        			if(defaultCellConfig.containsKey("D")){
                		ConfDefaultCells defaultCellConfigObj = defaultCellConfig.get("D");
                		if(defaultCellConfigObj.getLinkCellId() > 0){
                			loginItem.setCellConfig((ConfSimpleCells) cellConfigMap.get("" + defaultCellConfigObj.getLinkCellId()));
                		}
                	}
        		}        		
            	listItems.add(loginItem);
            	
            	SimpleRowItem resetItem = new SimpleRowItem();
        		resetItem.setTitle(globalStorage.getLabel("APP_SETTINGS_PAGE_RESET"));
        		resetItem.setModule("security");
        		// The empty link type sends this row to the reset screen in onItemClick.
        		resetItem.setLinkType("");
        		if(isAdvRequest){
        			resetItem.setAdvancesConfig(true);
        			if(defaultCellConfig.containsKey("D")){
                		ConfDefaultCells defaultCellConfigObj = defaultCellConfig.get("D");
                		if(defaultCellConfigObj.getLinkCellId() > 0){
                			resetItem.setCellConfig((ConfSimpleCells) cellConfigMap.get("" + defaultCellConfigObj.getLinkCellId()));
                		}
                	}
        		}
            	listItems.add(resetItem);
    		}
    	}
      
    	if(footerMsg != null && footerMsg.length() > 0) {
    		SimpleRowItem footerItemModel = new SimpleRowItem();
    		footerItemModel.setTitle(footerMsg);
    		// Flagged as a header so onItemClick ignores taps on the footer.
    		footerItemModel.setHeader(true);
    		listItems.add(footerItemModel);
    	}
    	// Each call opens its own data source and closes it here once the rows are built.
    	dataSource.close();
    }
    
    private String replaceImgSrcToLocalImg(String content){
    	int srcIndex = content.indexOf("<img");
    	if(srcIndex < 0){
    		return content;
    	}
    	StringBuffer result = new StringBuffer();
    	int indx = 0;
    	while(srcIndex >= 0){
			String temp = content.substring(indx,srcIndex);
			result.append(temp);
			indx = content.indexOf("/>", srcIndex)+2;
			String imgSrc = content.substring(srcIndex,indx);
			imgSrc = fixImageWidth(imgSrc);
			result.append(imgSrc);
			srcIndex = content.indexOf("<img", indx);
		}
		if(indx < content.length()){
			result.append(content.substring(indx));
		}
		
    	return result.toString();
    }
    
    private String fixImageWidth(String imgTag){
    	int widthIndex = imgTag.indexOf("width=");
    	if(widthIndex > 0){
    		int imgWidthStartIndex = widthIndex+"width=".length()+1;
        	int imgWidthEndIndex = imgTag.indexOf("\"", imgWidthStartIndex);
        	if(imgWidthEndIndex > 0){
        		String newImg = imgTag.substring(0, imgWidthStartIndex)+"100%"+imgTag.substring(imgWidthEndIndex);
        		return newImg;
        	}
    	}
    	
    	return imgTag;
    }
    
    /**
     * Performs the server side of logout in the background. onPostExecute always finishes with the
     * local logout.
     */
    private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {
		
		protected Long doInBackground(URL... urls) {
			// Log the user out on the server for this device
			if(isConnectedToNetwork()){
				String deviceId = pref.getString("AppTreeDeviceId", null);
				// Without a stored device id, the server call is skipped silently.
				if(deviceId != null && deviceId.length() > 0){
					UserSecurity userSec = new UserSecurity();
					userSec.setCustId(custId);
					userSec.setPostRequest(usePost);
					userSec.logoutUserFromServer(pref.getString("user_email", ""), deviceId);
				}
				
			}
			
			return null;

		}
		
		protected void onPostExecute(Long result) {
			// Runs on the UI thread, where logoutUser updates views and preferences.
			logoutUser();
		}
		   
	}
    
}
