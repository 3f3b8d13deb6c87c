/*
 * Shows the local list of services, narrowed by the selected service categories and by a live
 * search box, and refreshes that data from the server on request. onCreate works out the starting
 * categories and builds the database helper and list view. onStart then calls loadData, which
 * builds a fresh cursor and adapter each time it runs. startReplication runs GetDataFromServer in
 * the background against the same open dataSource. Its onPostExecute calls postProcess on the UI
 * thread, which reports failure and reloads the list. clearCategories holds the categories whose
 * unread marks are deleted on selection, on finish, or when the category menu closes.
 */
package com.mirivia.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.ServiceCursorAdapter;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.ServiceDataHelper;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.library.CustomListView;
import com.mirivia.android.utils.Replication;
import com.mirivia.android.utils.ServiceRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ServiceListActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener, Replication {
	
	private ServiceDataHelper dataHelper;
	private ServiceCursorAdapter cursorAdapter;
	private CustomListView lv;
	/**
	 * The cursor currently shown by the adapter; loadData releases the previous one through
	 * changeCursor(null) before querying a new one.
	 */
	private Cursor mainCursor = null;
	/**
	 * Holds category keys joined by "#~#". "ALL" or an empty string means no category filter.
	 */
	private String category = "";
	private Context _context = null;
	/**
	 * Written by the background task and read by postProcess on the UI thread after onPostExecute.
	 * startReplication resets it to false, so an offline run or a failed import shows the failure
	 * dialog.
	 */
	private boolean updateSuccessfull = false;
	private ProgressDialog progress;
	private String custId;
	/**
	 * onDestroy checks this task's status to decide whether it may close dataSource itself.
	 */
	private GetDataFromServer myThread = null;
	private String userEmail = "";
	/**
	 * Stays null unless the advanced page config links a module cell; it is passed to every
	 * adapter loadData creates.
	 */
	private ConfModuleCells moduleCell = null;
	/**
	 * Preference key under which the chosen categories are stored by rightMenuClosed and read back
	 * by getDefaultCategory.
	 */
	private String moduleCatKey = "service_category";
	/**
	 * Kept so loadData can detach the previous watcher before attaching a new one. Without that,
	 * each reload would add another listener bound to the new adapter.
	 */
	private TextWatcher searchWatcher = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        boolean categoriesActive = true;
        // The swipe menu gets a category panel only when at least one service category exists.
        if(globalStorage.getCategoryMap("service").size() > 0) {
        	setupSwipeMenu(categoriesActive, "service");
        } else {
        	setupSwipeMenu(!categoriesActive);
        }        
        setAppBgColor();
        initialiseToolbar();
        setTitle(globalStorage.getLabel("APP_SERVICE_LIST_PAGE_TITLE"));
        
        _context = this;
        if(pref.getString("user_email", "").length() > 0) {
    		userEmail = pref.getString("user_email", "");
    	}
        dataSource = new DataSource(this);
    	dataSource.open();
    	
    	TextView headerText = (TextView)findViewById(R.id.service_list_label);
    	headerText.setTextColor(Color.parseColor(fontColorStr));
    	headerText.setText(globalStorage.getLabel("APP_SERVICE_LIST_TITLE"));
    	// A stored default category takes precedence over the "category" extra passed in the
    	// launching intent.
    	if(getDefaultCategory().length() > 0) {
    		category = getDefaultCategory();
    	} else {
    		Bundle extras = getIntent().getExtras();
    		if (extras != null) {
    			category = extras.getString("category");    
    		}
    	}
    	selectedCategories = new ArrayList<String>();
		// Example: "a#~#b" gives selectedCategories ["a", "b"]. Both "ALL" and "" leave the list
		// empty, which loadData treats as all categories.
		if(!category.equals("ALL") && !category.equals("")) {
			String[] categories = category.split("#~#");
			for(int i=0; i<categories.length; i++) {
				selectedCategories.add(categories[i]);
			}
		}
		// A separate copy, so later changes to selectedCategories made from the side menu do not
		// alter the set whose unread marks are cleared next.
		clearCategories = new ArrayList<String>(selectedCategories);
    	
    	EditText searchText = (EditText)findViewById(R.id.pageSrchFldId);
    	searchText.setTextColor(Color.parseColor(fontColorStr));
    	// dataHelper and lv must exist before onStart calls loadData.
    	dataHelper = new ServiceDataHelper(dataSource.getDatabase());
    	
    	lv = (CustomListView) getListViewWithId(R.id.service_list);
    	if(customFonts.isEnabled()){
			headerText.setTypeface(customFonts.getNormalFont());
			searchText.setTypeface(customFonts.getNormalFont());
		}
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	// Reloading on every start keeps the list, the category label and the search filter
    	// current after returning from another screen.
    	loadData();
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter returns its cursor already moved to the tapped row, so cursorToService reads
		// that row.
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		ServiceModel selectedService = dataHelper.cursorToService(cursor);
		serviceSelected(view.getContext(), selectedService, false);
		clearUnReadMarks();
	}
    
    @Override
	public void finish(){
		// Unread marks are cleared on every exit path, not only on item taps.
		// overridePendingTransition(0, 0) suppresses the closing animation.
		clearUnReadMarks();
		this.overridePendingTransition(0, 0);
		super.finish();
	}
    
    private void clearUnReadMarks(){
		// Reopens the data source if it is missing or already closed before the delete runs.
		if(dataSource == null || !dataSource.isOpen()){
			dataSource = new DataSource(this);
			dataSource.open();
		}
		AppNewDataHelper newHelper = new AppNewDataHelper(dataSource.getDatabase());
    	// Deletes the "service" unread entries for the snapshot categories, then moves the
    	// snapshot to the current selection.
    	newHelper.delete("service",clearCategories);
    	clearCategories = new ArrayList<String>(selectedCategories);
	}
    
    @Override
	protected void onDestroy() {
	    super.onDestroy();
	    if(cursorAdapter != null){
			// Swapping in a null cursor releases the adapter's current cursor.
			cursorAdapter.changeCursor(null);
		}
	    // Closes the data source only when no background task is running or it has finished. A
	    // running task still uses it, and its onCancelled closes it after the cancel(true) below.
	    if(dataSource != null && (myThread == null || myThread.getStatus() == AsyncTask.Status.FINISHED)){
			dataSource.close();
		}
	    if(myThread != null){
			myThread.cancel(true);
		}
	    if(progress != null){
			progress.dismiss();
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Both menu items share id 0 and order 10, so only their titles tell them apart.
    	MenuItem search = menu.add(0, 0, 10, "SEARCH_VIEW");
    	search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	search.setIcon(R.drawable.ic_search);
    	// The category button appears only when the swipe menu is not disabled ("0") and service
    	// categories exist.
    	if(!swipeMenuConfig.equals("0") && globalStorage.getCategoryMap("service").size() > 0){
    		MenuItem right_menu = menu.add(0, 0, 10, "RIGHT_MENU");
        	right_menu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        	right_menu.setIcon(R.drawable.ic_category);
    	}
    	
    	return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public void searchView(){
    	EditText searchText = (EditText)findViewById(R.id.pageSrchFldId);
    	if(searchText.getVisibility() == View.VISIBLE) {
    		// Clearing the text fires the watcher with an empty keyword, so the list returns to
    		// its unfiltered state before the field is hidden.
    		searchText.setText("");
    		searchText.clearFocus();
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    		searchText.setVisibility(View.GONE);
    	} else {
    		searchText.setVisibility(View.VISIBLE);
            if (searchText.requestFocus()) {
               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
            }
    	}
    }
    
    private void loadData() {
    	TextView selectedServiceCatLbl = (TextView)findViewById(R.id.selected_category_label);
    	selectedServiceCatLbl.setTextColor(Color.parseColor(fontColorStr));
    	if(customFonts.isEnabled()){
    		selectedServiceCatLbl.setTypeface(customFonts.getNormalFont());
		}
    	
    	// The label reads "all" for an empty selection, "multiple" for two or more, or the single
    	// category's name. It is hidden when no categories exist at all.
    	if(selectedCategories == null || selectedCategories.size() == 0) {
    		if(globalStorage.getCategoryMap("service").size() > 0) {
    			selectedServiceCatLbl.setText(globalStorage.getLabel("APP_SERVICE_LIST_CATEGORIES") + " " + globalStorage.getLabel("APPLICATION_ALL_CATEGORY"));
    		} else {
    			selectedServiceCatLbl.setVisibility(View.GONE);
    		}
    	} else {
    		if(selectedCategories.size() > 1) {
    			selectedServiceCatLbl.setText(globalStorage.getLabel("APP_SERVICE_LIST_CATEGORIES") + " " + globalStorage.getLabel("APPLICATION_MULTIPLE_CATEGORY"));
    		} else {
    			selectedServiceCatLbl.setText(globalStorage.getLabel("APP_SERVICE_LIST_CATEGORIES") + " " + globalStorage.getServiceCategory(selectedCategories.get(0)));
    		}
		}
    	
    	// In advanced mode, a page config for "service" with a positive link cell id supplies the
    	// module cell the adapter uses.
    	if(isAdvRequest){
    		ConfPageDataHelper confPageHelper = new ConfPageDataHelper(dataSource.getDatabase());
    		ConfPage confPage = confPageHelper.getPageConfig("service", "A", "");
    		if(confPage != null){
    			if(confPage.getLinkCellId() > 0){
    				ConfModuleCellDataHelper moduleCellHelper = new ConfModuleCellDataHelper(dataSource.getDatabase());
    				moduleCell = moduleCellHelper.getModuleCellForId(confPage.getLinkCellId());
    			}
    			setAdvPageBackground(confPage);
    		}
    	}
    	
    	EditText searchText = (EditText)findViewById(R.id.pageSrchFldId);
    	if(cursorAdapter != null){
    		cursorAdapter.changeCursor(null);
    	}
    	// The query reuses the current search text, so a reload keeps an active filter.
    	mainCursor = dataHelper.getAllServices(selectedCategories,globalStorage.getLabel("APP_USE_ASC_SORT_SERVICES"), searchText.getText().toString());
    	cursorAdapter = new ServiceCursorAdapter(this,mainCursor,moduleCell);
    	lv.setAdapter(cursorAdapter);
    	lv.setOnItemClickListener(this); 
    	lv.setReplication(this);
    	cursorAdapter.notifyDataSetChanged();
    	
    	// When the adapter filters, it reruns the same category-limited query with the typed
    	// keyword and swaps in the resulting cursor.
    	cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			
			public Cursor runQuery(CharSequence keyword) {
				return dataHelper.getAllServices(selectedCategories, globalStorage.getLabel("APP_USE_ASC_SORT_SERVICES"), keyword.toString());
	        }
        });
         
        searchText.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
             
            public void afterTextChanged(Editable s) {
            }
             
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
 
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Filtering runs asynchronously. Each keystroke requests a new query through the
            	// FilterQueryProvider above.
            	cursorAdapter.getFilter().filter(s);
                cursorAdapter.notifyDataSetChanged();
            }
        };
        searchText.addTextChangedListener(searchWatcher);
    }
    
    private void postProcess(){
    	if(!updateSuccessfull){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// If the failure title label is missing or empty, built-in English texts are used
    		// instead.
    		if(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE") != null && globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE").length() > 0){
    			builder.setMessage(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_MSG"));
    			builder.setTitle(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE"));
    			builder.setNeutralButton(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_CANCEL_BUTTON"), null);
    		} else {
    			builder.setMessage("Unable to connect to Server. Please check your Internet Connection.");
    			builder.setTitle("Replication Failed!");
    			builder.setNeutralButton("OK", null);
    		}
    		builder.show();
    	}
    	// Menus and list are rebuilt because an import can change categories and rows.
    	// stopReplication then closes the progress dialog.
    	reloadLeftRightNavMenu();
    	loadData();
    	stopReplication();
    }
    
    @Override
	public void startReplication(){
		// Start lengthy operation in a background thread
    	String dialogMsg = "";
    	String lastUpdated = globalStorage.getLabel("APP_LAST_UPDATED");
    	// Only a value of exactly 19 characters, matching the "yyyy-MM-dd HH:mm:ss" pattern, is
    	// reformatted. If parsing fails, the raw string is kept. Otherwise the dialog message
    	// stays empty.
    	if(lastUpdated != null && lastUpdated.length() == 19){
    		SimpleDateFormat toFormat, fromFormat;
    		try {
    			fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		toFormat = new SimpleDateFormat("EEEE, dd MMM yyyy 'at' hh:mm a");
        		Date date = fromFormat.parse(lastUpdated);
        		lastUpdated = toFormat.format(date);
			} catch (Exception e) {}
    		
    		dialogMsg = globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG1") + lastUpdated + globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG2");
    	}
    	
    	progress = new ProgressDialog(this);
    	progress.setMessage(dialogMsg);
    	progress.show();
    	// The customer id is read on the UI thread so the background task only reads the field.
    	custId = getResources().getString(R.string.CUST_ID);
    	updateSuccessfull = false;
    	myThread = new GetDataFromServer();
		myThread.execute();
	}
	
	public void stopReplication(){
		if(lv != null){
			// Clears the list's replication flag once the dialog is dismissed.
			lv.setReplicationStarted(false);
		}
		progress.dismiss();
	}
	
	/**
	 * Runs the server import off the UI thread. Results return through the updateSuccessfull field
	 * and the onPostExecute call to postProcess.
	 */
	private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {
		
		protected Long doInBackground(URL... urls) {
			// Import new data from the server into the local database
			if(isConnectedToNetwork()){
				// Only attempted when a network is available; otherwise updateSuccessfull stays
				// false.
				updateSuccessfull = ServiceRequest.importNewData(dataSource,imageCache,custId,false,isAdvRequest,_context,userEmail, pref.getBoolean("HasFilterChanged", false));
				if(updateSuccessfull){
					imageCache.startDownload(custId);
					// Store last replicated date
					SharedPreferences.Editor edit = pref.edit();
					// Records the time of this successful sync and resets lastPromptDisplayedTime
					// to 0.
					edit.putLong("lastReplicatedDate", new Date().getTime());
					edit.putLong("lastPromptDisplayedTime", 0);
					edit.commit();
				}
			}
			// Runs even when offline or after a failed import. Global storage is repopulated from
			// the database whenever APP_LAST_UPDATED has been stored.
			LabelDataHelper labelHelper = new LabelDataHelper(dataSource.getDatabase());
			String lastUpdatedLbl = labelHelper.getLabel("APP_LAST_UPDATED");
			if(lastUpdatedLbl != null && lastUpdatedLbl.length() > 0){
				ServiceRequest.populateGlobalStorage(dataSource);
			}
			
			return null;

		}
		
		protected void onPostExecute(Long result) {
			postProcess();
		}

		protected void onCancelled() {
			// Closes the data source that onDestroy left open while this task was running.
			dataSource.close();
		}
		   
	}
    
    @Override
	public void rightMenuClosed(){
		// Marks are cleared for the previous snapshot first. The new selection is then stored so
		// the next onCreate starts with it, and the list is reloaded.
		clearUnReadMarks();
		storeDefaultCategory(selectedCategories,moduleCatKey);
		loadData();
	}
    
    @Override
	public String getDefaultCategory(){
		// Empty when nothing is stored. onCreate then falls back to the intent extra.
		return pref.getString(moduleCatKey, "");
	}
}
