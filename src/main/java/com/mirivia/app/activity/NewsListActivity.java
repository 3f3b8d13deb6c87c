/*
 * Shows locally stored news items in a list, filtered by the categories the user picked and by
 * text typed into a search field, and refreshes that data from the server on demand. onCreate
 * opens the DataSource and works out the selected categories from a stored default or the launch
 * extras. onStart then calls loadData, which builds a fresh cursor and adapter each time it runs.
 * startReplication runs GetDataFromServer in the background, and its onPostExecute calls
 * postProcess to report a failure, reload the list and stop replication. Unread marks for the
 * categories in clearCategories are deleted when an item is opened, when the category menu closes
 * and when the activity finishes.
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
import com.mirivia.android.adapters.NewsCursorAdapter;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.NewsDataHelper;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.library.CustomListView;
import com.mirivia.android.utils.Replication;
import com.mirivia.android.utils.ServiceRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsListActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener, Replication {

    /**
     * Cursor bound to cursorAdapter; loadData replaces it on every call after detaching the
     * previous one from the adapter.
     */
    private Cursor mainCursor = null;
    private NewsCursorAdapter cursorAdapter;
    /**
     * Raw category selection: "ALL" or empty means no filter, otherwise category keys joined by
     * "#~#".
     */
    private String category = "";
    private Context _context = null;
    /**
     * Written by the background task in doInBackground and read on the UI thread by postProcess
     * once onPostExecute runs.
     */
    private boolean updateSuccessfull = false;
    /**
     * onDestroy checks this task's status before closing dataSource, because the task still uses
     * the database while it runs.
     */
    private GetDataFromServer myThread = null;
    private ProgressDialog progress;
    private NewsDataHelper dataHelper;
    private String custId;
    private String userEmail = "";
    private CustomListView lv;
    private ConfModuleCells moduleCell = null;
    /**
     * Preferences key under which the default category selection is read by getDefaultCategory and
     * written by storeDefaultCategory.
     */
    private String moduleCatKey = "news_category";
    /**
     * True only when the ATL_HIDE_NEWS_CATEGORY resource is exactly "N"; any other value hides
     * category labels and the category menu.
     */
    private boolean useCategory = false;
    /**
     * Kept as a field so loadData can detach the previous watcher before it attaches a new one.
     */
    private TextWatcher searchWatcher = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        if (getResources().getString(R.string.ATL_HIDE_NEWS_CATEGORY).equals("N")) {
            useCategory = true;
        }

        // The category swipe menu is set up only when categories are enabled and at least one news
        // category exists.
        if (useCategory && globalStorage.getCategoryMap("news").size() > 0) {
            setupSwipeMenu(true, "news");
        } else {
            setupSwipeMenu(false);
        }

        setAppBgColor();

        initialiseToolbar();

        setTitle(globalStorage.getLabel("APP_NEWS_LIST_PAGE_TITLE"));
        _context = this;

        // The stored email is passed later to the server import in doInBackground; it stays empty
        // when none is saved.
        if (pref.getString("user_email", "").length() > 0) {
            userEmail = pref.getString("user_email", "");
        }

        // This DataSource stays open for the list cursors and for replication; onDestroy or the
        // task's onCancelled closes it.
        dataSource = new DataSource(this);
        dataSource.open();

        TextView listTextLabel = (TextView) findViewById(R.id.news_list_label);
        listTextLabel.setTextColor(Color.parseColor(this.fontColorStr));
        listTextLabel.setText(this.globalStorage.getLabel("APP_NEWS_LIST_TITLE"));

        // A stored default selection takes precedence over the category passed in the launch
        // extras.
        if (this.getDefaultCategory().length() > 0 ) {
            category = this.getDefaultCategory();
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.category = extras.getString("category");
            }
        }

        this.selectedCategories = new ArrayList<String>();
        // For example "a#~#b" yields the keys a and b, while "ALL" or "" leaves the list empty,
        // which the query treats as all categories.
        if (!this.category.equals("ALL") && !this.category.equals("")) {
            String[] categoryIndexes = this.category.split("#~#");
            for (int i=0; i<categoryIndexes.length; i++) {
                this.selectedCategories.add(categoryIndexes[i]);
            }
        }
        // A separate copy holding the selection whose unread marks clearUnReadMarks will delete
        // next, so changes to selectedCategories do not alter it until then.
        this.clearCategories = new ArrayList<String>(this.selectedCategories);

        EditText searchEditText = (EditText) findViewById(R.id.pageSrchFldId);
        searchEditText.setTextColor(Color.parseColor(this.fontColorStr));

        dataHelper = new NewsDataHelper(dataSource.getDatabase());
        lv = (CustomListView) getListViewWithId(R.id.news_list);
        

        if (customFonts.isEnabled()) {
            listTextLabel.setTypeface(customFonts.getNormalFont());
            searchEditText.setTypeface(customFonts.getNormalFont());
        }

    }


    /**
     * Reloads on every start, so returning from a detail page rebuilds the list with current data
     * and read state.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.loadData();
    }

    /**
     * Call when listview items are clicked. It opens detail page
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter item is the cursor positioned on the tapped row, and cursorToNews reads that
        // current row.
        Cursor currentCursor = (Cursor) parent.getItemAtPosition(position);
        NewsModel model = dataHelper.cursorToNews(currentCursor);

        if (model != null) {
            this.newsSelected(view.getContext(), model, false);
            this.clearUnReadMarks();
        }

    }

    /**
     * Clears unread marks before leaving; the zero transition arguments turn off the exit
     * animation.
     */
    public void finish() {
        this.clearUnReadMarks();
        overridePendingTransition(0, 0);
        super.finish();
    }
    /**
     * Reopens the DataSource when it is null or closed, deletes the "news" new-item marks for
     * clearCategories, then snapshots the current selection as the next set to clear.
     */
    private void clearUnReadMarks() {
        if (this.dataSource == null || !this.dataSource.isOpen()) {
            this.dataSource = new DataSource(this);
            this.dataSource.open();
        }

        AppNewDataHelper newHelper = new AppNewDataHelper(this.dataSource.getDatabase());
        newHelper.delete("news", this.clearCategories);

        this.clearCategories = new ArrayList<String>(this.selectedCategories);
    }
    /**
     * changeCursor(null) detaches and closes the adapter's cursor. The DataSource is closed here
     * only if no task exists or it has finished; otherwise cancelling the running task leads to
     * onCancelled, which closes it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.cursorAdapter != null) {
            this.cursorAdapter.changeCursor(null);
        }

        if (this.dataSource != null && (this.myThread == null || this.myThread.getStatus() == AsyncTask.Status.FINISHED)) {
            this.dataSource.close();
        }
        if (this.myThread != null) {
            this.myThread.cancel(true);
        }
        if (this.progress != null) {
            this.progress.dismiss();
        }
    }


    /**
     * Populates options menu
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items get id 0 and order 10, so only their titles tell them apart.
        MenuItem searchItem = menu.add(0, 0, 10, "SEARCH_VIEW");
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchItem.setIcon(R.drawable.ic_search);

        // The category button appears only when the swipe menu config is not "0", categories are
        // enabled and at least one news category exists.
        if (!this.swipeMenuConfig.equals("0") && useCategory && globalStorage.getCategoryMap("news").size() > 0) {
            MenuItem categoryItem = menu.add(0, 0, 10, "RIGHT_MENU");
            categoryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            categoryItem.setIcon(R.drawable.ic_category);
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Toggles the search field. Hiding it first clears the text, which fires the watcher and drops
     * the filter, then hides the keyboard.
     */
    public void searchView() {

        EditText searchEditText = (EditText) findViewById(R.id.pageSrchFldId);

        if (searchEditText.getVisibility() == View.VISIBLE) {
            searchEditText.setText("");
            searchEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchEditText.setVisibility(View.GONE);
        }
        else {
            searchEditText.setVisibility(View.VISIBLE);
            if (searchEditText.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }

    }

    /**
     * Load list data
     */
    private void loadData() {

        // The label reads "all" for an empty selection, "multiple" for more than one, and the
        // category's own name for exactly one; it is hidden when no news categories exist.
        if (useCategory) {
            TextView selectedCategoryLabel = (TextView) findViewById(R.id.selected_category_label);
            selectedCategoryLabel.setTextColor(Color.parseColor(this.fontColorStr));
            if (customFonts.isEnabled()) {
                selectedCategoryLabel.setTypeface(customFonts.getNormalFont());
            }
            if (selectedCategories == null || selectedCategories.size() == 0) {
                if (globalStorage.getCategoryMap("news").size() > 0) {
                    selectedCategoryLabel.setText(globalStorage.getLabel("APP_NEWS_LIST_CATEGORIES") + " " + globalStorage.getLabel("APPLICATION_ALL_CATEGORY"));
                } else {
                    selectedCategoryLabel.setVisibility(View.GONE);
                }
            } else {
                if (selectedCategories.size() > 1) {
                    selectedCategoryLabel.setText(globalStorage.getLabel("APP_NEWS_LIST_CATEGORIES") + " " + globalStorage.getLabel("APPLICATION_MULTIPLE_CATEGORY"));
                } else {
                    selectedCategoryLabel.setText(globalStorage.getLabel("APP_NEWS_LIST_CATEGORIES") + " " + globalStorage.getNewsCategory(selectedCategories.get(0)));
                }
            }
        } else {
            TextView selectedCategoryLabel = (TextView) findViewById(R.id.selected_category_label);
            selectedCategoryLabel.setVisibility(View.GONE);
        }
        // For advertising requests, the news page config sets the background, and its linked
        // module cell, if any, is handed to the adapter.
        if (isAdvRequest) {
            //Set background image
            ConfPageDataHelper pageDataHelper = new ConfPageDataHelper(this.dataSource.getDatabase());
            ConfPage pageConfig = pageDataHelper.getPageConfig("news", "A", "");
            if (pageConfig != null) {
                if (pageConfig.getLinkCellId() > 0) {
                    ConfModuleCellDataHelper moduleCellDataHelper = new ConfModuleCellDataHelper(this.dataSource.getDatabase());
                    this.moduleCell = moduleCellDataHelper.getModuleCellForId(pageConfig.getLinkCellId());
                }
                this.setAdvPageBackground(pageConfig);

            }
        }

        EditText searchEditText = (EditText) findViewById(R.id.pageSrchFldId);
        // Detaching the old cursor before the new query releases it, so repeated reloads from
        // onStart or postProcess do not pile up open cursors.
        if (this.cursorAdapter != null) {
            this.cursorAdapter.changeCursor(null);
        }
        // The query takes the current search text, so a reload keeps any filter already typed.
        mainCursor = dataHelper.getNewsCursor(selectedCategories, searchEditText.getText().toString());
        cursorAdapter = new NewsCursorAdapter(this, mainCursor, this.moduleCell);
        lv.setAdapter(cursorAdapter);
        lv.setOnItemClickListener(this);
        lv.setReplication(this);
        cursorAdapter.notifyDataSetChanged();


        // The filter re-runs the same query with new text, reading the selectedCategories field at
        // query time rather than a copy.
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence str) {
                return dataHelper.getNewsCursor(selectedCategories, str.toString());
            }
        });

        // Removing the previous watcher keeps repeated loadData calls from stacking several
        // listeners on the same field.
        searchEditText.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs asynchronously, and the adapter swaps in the cursor that runQuery
                // returns when it completes.
                cursorAdapter.getFilter().filter(s);
                cursorAdapter.notifyDataSetChanged();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        searchEditText.addTextChangedListener(searchWatcher);

    }

    /**
     * Show update data failure message if any. Reload the data at the end
     */
    private void postProcess() {
        // Runs on the UI thread after the task. The dialog uses configured labels when the title
        // label is non-empty and built-in English text otherwise; the menus and list reload in
        // both cases.
        if (!updateSuccessfull) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE") != null && globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE").length() > 0) {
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

        this.reloadLeftRightNavMenu();
        this.loadData();
        this.stopReplication();
    }

    /**
     * Builds the progress message from APP_LAST_UPDATED, which is reformatted only when it is
     * exactly 19 characters long, the length of the yyyy-MM-dd HH:mm:ss pattern. A parse failure
     * leaves the raw text, and any other length leaves the message empty.
     */
    @Override
    public void startReplication() {

        String lastUpdatedTime = "";
        String progressMsg = "";
        String appLastUpdateFormat = "yyyy-MM-dd HH:mm:ss";
        String format = "EEEE, dd MMM yyyy 'at' hh:mm a";
        lastUpdatedTime = globalStorage.getLabel("APP_LAST_UPDATED");

        if (lastUpdatedTime != null && lastUpdatedTime.length() == 19) {
            try {
                SimpleDateFormat ft = new SimpleDateFormat(appLastUpdateFormat);
                Date d = ft.parse(lastUpdatedTime);
                ft = new SimpleDateFormat(format);
                lastUpdatedTime = ft.format(d);
            } catch (Exception e) {
            }
            progressMsg = globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG1") + lastUpdatedTime
                    + globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG2");
        }

        progress = new ProgressDialog(this);
        progress.setMessage(progressMsg);
        progress.show();

        custId = this.getResources().getString(R.string.CUST_ID);
        // The flag is reset before each run so that a previous success cannot hide a new failure.
        this.updateSuccessfull = false;
        this.myThread = new GetDataFromServer();
        myThread.execute();

    }


    /**
     * Requires progress to have been created by startReplication, since it is dismissed
     * unconditionally.
     */
    @Override
    public void stopReplication() {
        if (this.lv != null) {
            this.lv.setReplicationStarted(false);
        }
        progress.dismiss();
    }

    /**
     * Order matters: marks for the previous selection are cleared first, then the new selection is
     * saved as the default and the list is reloaded.
     */
    @Override
    public void rightMenuClosed() {
        this.clearUnReadMarks();
        this.storeDefaultCategory(this.selectedCategories, this.moduleCatKey);
        this.loadData();
    }

    @Override
    public String getDefaultCategory() {
        return pref.getString(this.moduleCatKey, "");
    }

    /**
     * Run replication services in background to get data from server
     */

    private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {
        /**
         * Runs off the UI thread. After a successful import it starts image downloads, records the
         * replication time and zeroes lastPromptDisplayedTime. Global storage is repopulated
         * whenever APP_LAST_UPDATED exists locally, even when offline or when the import failed.
         */
        protected Long doInBackground(URL... urls) {

            // Call replication service only if device
            // has NetworkInfo.State.CONNECTED
            if (isConnectedToNetwork()) {

                updateSuccessfull = ServiceRequest.importNewData(dataSource, imageCache, custId, false, isAdvRequest, _context, userEmail, pref.getBoolean("HasFilterChanged",false));

                if (updateSuccessfull) {

                    imageCache.startDownload(custId);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putLong("lastReplicatedDate", new Date().getTime());
                    editor.putLong("lastPromptDisplayedTime", 0);
                    editor.commit();
                }
            }

            LabelDataHelper labelHelper = new LabelDataHelper(dataSource.getDatabase());
            String lastUpdatedTime = labelHelper.getLabel("APP_LAST_UPDATED");

            if (lastUpdatedTime != null && lastUpdatedTime.length() > 0) {
                ServiceRequest.populateGlobalStorage(dataSource);
            }
            return null;
        }

        protected void onPostExecute(Long result) {
            postProcess();

        }

        /**
         * Closes the DataSource that onDestroy left open while this task was still running.
         */
        protected void onCancelled() {
            dataSource.close();
        }

    }


}
