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
import com.mirivia.android.adapters.DirectoryCursorAdapter;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.DirectoryDataHelper;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.library.CustomListView;
import com.mirivia.android.utils.Replication;
import com.mirivia.android.utils.ServiceRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DirectoryListActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener, Replication {

	private ProgressDialog progress;
	private DirectoryDataHelper dirDataHelper = null;
	private Cursor mainCursor = null;
	private DirectoryCursorAdapter cursorAdapter;

	private CustomListView lv;

	private String category = "";
	private String custId;
	private Context _context = null;
	private boolean updateSuccessfull = false;
	private GetDataFromServer myThread = null;
	
	private String userEmail = "";
	private String moduleCatKey = "dir_category";	
	private ConfModuleCells moduleCell = null;
	private boolean showCategorySelector = true;
	private TextWatcher searchWatcher = null;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		enableSearchActionButton(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory_list);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			this.category = extras.getString("category");
		}
		
		if(this.category != null && !this.category.equals("")) {
			setupSwipeMenu(false);
			this.showCategorySelector = false;
		} else {
			if(globalStorage.getCategoryMap("directory").size() > 0) {
				setupSwipeMenu(true,"directory");
			} else {
				setupSwipeMenu(false);
			}
		}
		
		setAppBgColor();			
		initialiseToolbar();
		setTitle(globalStorage.getLabel("APP_DIR_LIST_PAGE_TITLE"));
		_context = this;
		if (pref.getString("user_email", "").length() > 0) {
			userEmail = pref.getString("user_email", "");
		}
		dataSource = new DataSource(this);
		dataSource.open();
		
		//Set page Header text and color
		TextView pgTitle = (TextView) findViewById(R.id.dir_list_label);
		pgTitle.setTextColor(Color.parseColor(fontColorStr));
		pgTitle.setText(globalStorage.getLabel("APP_DIR_LIST_TITLE"));
		
		if (this.category == null || this.category.equals("")) {
			if (getDefaultCategory().length() > 0) {
				this.category = getDefaultCategory();
			} else {
				this.category = "";
			}
		}
		selectedCategories = new ArrayList<String>();
		if (!this.category.equals("ALL") && !this.category.equals("")) {
			String[] cats = this.category.split("#~#");
			for(int i=0; i<cats.length; i++) {
				selectedCategories.add(cats[i]);
			}
		}
		this.clearCategories = new ArrayList<String>(selectedCategories);		
		
		//Set search edit text font color
		EditText inp = (EditText) findViewById(R.id.pageSrchFldId);		
		inp.setTextColor(Color.parseColor(fontColorStr));
		
		dirDataHelper = new DirectoryDataHelper(dataSource.getDatabase());
		lv = (CustomListView) getListViewWithId(R.id.directory_list);
		
		if (customFonts.isEnabled()) {
			pgTitle.setTypeface(customFonts.getNormalFont());
			inp.setTypeface(customFonts.getNormalFont());
		}
	}

	/**
	 * Called when the activity becomes visible; (re)loads the directory list.
	 */
	@Override
	public void onStart() {
		super.onStart();
		loadData();
	}


	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Cursor cursor = (Cursor) parent.getItemAtPosition(pos);
		DirectoryModel selectedDirectory = dirDataHelper.cursorToDirectory(cursor);
		
		directorySelected(view.getContext(), selectedDirectory, false);
		this.clearUnReadMarks();
	}


	public void finish() {
		this.clearUnReadMarks();
		overridePendingTransition(0, 0);
		super.finish();
	}

	private void clearUnReadMarks() {
		if (dataSource == null || !dataSource.isOpen()) {
			dataSource = new DataSource(this);
			dataSource.open();
		}
		AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
		appNewDataHelper.delete("directory", this.clearCategories);
		this.clearCategories = new ArrayList<String>(selectedCategories);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursorAdapter != null) {
			cursorAdapter.changeCursor(null);
		}
		if (dataSource != null && (myThread == null || myThread.getStatus() == AsyncTask.Status.FINISHED)) {
			dataSource.close();
		}

		if (myThread != null) {
			myThread.cancel(true);
		}
		if (progress != null) {
			progress.dismiss();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		//Create action buttons
		MenuItem searchItem = menu.add(0,0,10,"SEARCH_VIEW");
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		searchItem.setIcon(R.drawable.ic_search);

		//Create action button to show right nav menu
		if ( !this.swipeMenuConfig.equals("0") && this.showCategorySelector && globalStorage.getCategoryMap("directory").size() > 0) {
			MenuItem catSelectorItem = menu.add(0,0,10,"RIGHT_MENU");
			catSelectorItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			catSelectorItem.setIcon(R.drawable.ic_category);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void searchView() {
		EditText et = (EditText) findViewById(R.id.pageSrchFldId);
		if (et.getVisibility() == View.VISIBLE) {
			et.setText("");
			cursorAdapter.getFilter().filter("");
			cursorAdapter.notifyDataSetChanged();
			et.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			et.setVisibility(View.GONE);
		} else {
			et.setVisibility(View.VISIBLE);
			if (et.requestFocus()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	private void loadData() {
		TextView categoryLabel = (TextView) findViewById(R.id.selected_category_label);
		categoryLabel.setTextColor(Color.parseColor(fontColorStr));
		if (customFonts.isEnabled()) {
			categoryLabel.setTypeface(customFonts.getNormalFont());
		}
		if (selectedCategories == null || selectedCategories.size() == 0) {
			if (globalStorage.getCategoryMap("directory").size() > 0) {
				categoryLabel.setText(globalStorage.getLabel("APP_DIR_LIST_CATEGORIES") + " " + globalStorage.getLabel("APPLICATION_ALL_CATEGORY"));
			} else {
				categoryLabel.setVisibility(View.GONE);
			}
		} else if (selectedCategories.size() > 1) {
			categoryLabel.setText(globalStorage.getLabel("APP_DIR_LIST_CATEGORIES") + " " + globalStorage.getLabel("APPLICATION_MULTIPLE_CATEGORY"));
		} else {
			categoryLabel.setText(globalStorage.getLabel("APP_DIR_LIST_CATEGORIES") + " " + globalStorage.getDirCategory(selectedCategories.get(0)));
		}
		
		if (isAdvRequest) {
			ConfPageDataHelper pageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
			ConfPage pageData = pageDataHelper.getPageConfig("directory", "A", "");
			if (pageData != null) {
				if(pageData.getLinkCellId() > 0 ){
					ConfModuleCellDataHelper cellDataHelper = new ConfModuleCellDataHelper(dataSource.getDatabase());
					moduleCell = cellDataHelper.getModuleCellForId(pageData.getLinkCellId());
				}
				setAdvPageBackground(pageData);
			}
		}
		
		EditText inp = (EditText) findViewById(R.id.pageSrchFldId);						
		if (cursorAdapter != null) {
			cursorAdapter.changeCursor(null);
		}
		mainCursor = dirDataHelper.getDirectoriesCursor(selectedCategories, globalStorage.getLabel("APP_USE_ASC_SORT_DIRECTORY"), inp.getText().toString());
		cursorAdapter = new DirectoryCursorAdapter(this, mainCursor, moduleCell);
		lv.setAdapter(cursorAdapter);
		lv.setOnItemClickListener(this);
		lv.setReplication(this);
		cursorAdapter.notifyDataSetChanged();

		//Setup the Filter Query Provider to return filtered data.
		cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence inputSrchStr) {
				return dirDataHelper.getDirectoriesCursor(selectedCategories, globalStorage.getLabel("APP_USE_ASC_SORT_DIRECTORY"), inputSrchStr.toString());
			}
		});

		//Filter the list through the adapter's filter as the search text changes.
		inp.removeTextChangedListener(searchWatcher);
		searchWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			} 
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cursorAdapter.getFilter().filter(s);
				cursorAdapter.notifyDataSetChanged();
			} 
		};
		inp.addTextChangedListener(searchWatcher);
	}	

	
	
	private void postProcess() {
		if (!updateSuccessfull) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE") != null && globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE").length() > 0 ) {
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
		reloadLeftRightNavMenu();
		loadData();
		stopReplication();

	}


	public void startReplication() {
		String desc = "";
		String lastUpdatedTime = globalStorage.getLabel("APP_LAST_UPDATED");
		if(lastUpdatedTime !=null && lastUpdatedTime.length() == 19){
			try {
				SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = source.parse(lastUpdatedTime);
				lastUpdatedTime = new SimpleDateFormat("EEEE, dd MMM yyyy 'at' hh:mm a").format(d); // format last updated date
			} catch (Exception e) {
				// Last Updated Date is in not in proper format. Do Nothing. format date will be same as in Global Storage
			}
			desc = globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG1") + lastUpdatedTime + globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG2");
		}
		progress = new ProgressDialog(this);
		progress.setMessage(desc);
		progress.show();
		
		custId = getResources().getString(R.string.CUST_ID);
		updateSuccessfull = false;
		myThread = new GetDataFromServer();
		myThread.execute(new URL[0]);
	}


	public void stopReplication() {
		if (lv != null) {
			lv.setReplicationStarted(false);
		}
		progress.dismiss();
	}
	
	@Override
	public void rightMenuClosed() {
		this.clearUnReadMarks();		
		storeDefaultCategory(this.selectedCategories, moduleCatKey);		
		loadData();
	}
	
	@Override
	public String getDefaultCategory() {
		return pref.getString(moduleCatKey, "");
	}


	private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {

		@Override
		protected void onPostExecute(Long result) {
			postProcess();
		}

		@Override
		protected void onCancelled() {
			dataSource.close();
		}


		@Override
		protected Long doInBackground(URL... params) {
			if (isConnectedToNetwork()) {
				updateSuccessfull = ServiceRequest.importNewData(dataSource, imageCache, 
						custId, false, isAdvRequest, _context, userEmail, 
									pref.getBoolean("HasFilterChanged", false));
				if (updateSuccessfull) {
					imageCache.startDownload(custId);
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong("lastReplicatedDate", new Date().getTime());
					editor.putLong("lastPromptDisplayedTime",0); //Reset lastPromptDisplayedTime to 0.
					editor.commit();
				}
			}

			LabelDataHelper labelDataHelper = new LabelDataHelper(dataSource.getDatabase());
			String appLastUpdated = labelDataHelper.getLabel("APP_LAST_UPDATED");

			if (appLastUpdated != null && appLastUpdated.length() > 0) {
				ServiceRequest.populateGlobalStorage(dataSource);
			}

			return null;
		}
	}
}
