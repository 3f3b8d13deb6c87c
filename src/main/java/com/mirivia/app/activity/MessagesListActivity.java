package com.mirivia.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.mirivia.android.R;
import com.mirivia.android.adapters.MessagesCursorAdapter;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.MessageDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.library.CustomListView;
import com.mirivia.android.utils.Replication;
import com.mirivia.android.utils.ServiceRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists stored messages, opens the item each message points to, and runs a pull-to-refresh import
 * through the Replication callbacks.
 */
public class MessagesListActivity extends AppTreeBaseActivity implements
        AdapterView.OnItemClickListener, Replication {

    private MessageDataHelper dataHelper;
    private CustomListView lv;
    private Cursor mainCursor = null;
    private MessagesCursorAdapter cursorAdapter;
    private Context _context = null;
    private boolean updateSuccessfull = false;
    private GetDataFromServer myThread = null;
    private String userEmail = "";
    private ProgressDialog progress;
    private String custId;
    private ConfModuleCells moduleCell = null;
    private TextWatcher searchWatcher = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_list);
        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();

        setTitle(globalStorage.getLabel("APP_MESSAGES_LIST_TITLE"));
        _context = this;

        // The stored address is kept only when non-empty; otherwise userEmail stays "" for the
        // import request.
        if(pref.getString("user_email", "").length() > 0) {
            userEmail = pref.getString("user_email", "");
        }

        dataSource = new DataSource(this);
        dataSource.open();

        EditText plFilter = (EditText) findViewById(R.id.pageSrchFldId);
        plFilter.setTextColor(Color.parseColor(fontColorStr));
        if (customFonts.isEnabled()) {
            plFilter.setTypeface(customFonts.getNormalFont());
        }

        dataHelper = new MessageDataHelper(dataSource.getDatabase());
        lv = (CustomListView) getListViewWithId(R.id.news_list);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        boolean proceedToItem = false;
        Intent nextScreen = null;
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        MessageModel model = dataHelper.cursorToMessage(cursor);
        if(model != null) {
            String relatedTo = model.getRelatedTo();
            String relatedId = model.getRelatedId();
            // A message links to a detail screen only when both fields are non-empty and relatedId
            // parses to a positive int. For example, "12" qualifies, while "0" or "abc" does not.
            if(relatedTo != null && relatedTo.length() > 0 && relatedId != null && relatedId.length() > 0 && getIntFromString(relatedId) > 0) {
                if(relatedTo.equals("news") && dataHelper.isNewsDocAvailable(relatedId)) {
                    nextScreen = new Intent(this, NewsDetailActivity.class);
                    nextScreen.putExtra("id", relatedId);
                    proceedToItem = true;
                } else if(relatedTo.equals("articles") && dataHelper.isArticleDocAvailable(relatedId)) {
                    ArticleModel articleModel = new ArticleDataHelper(dataSource.getDatabase()).getArticle(relatedId);
                    // Only doc types D, G and L are handled; any other type leaves proceedToItem
                    // false, so the "no details" alert is shown.
                    if(articleModel.getDocType().equals("D")) {
                        if(articleModel.getIsContactUs() != null && articleModel.getIsContactUs().equals("1")) {
                            nextScreen = new Intent(view.getContext(), ContactUs.class);
                            nextScreen.putExtra("id", "" + articleModel.getId());
                        }
                        else
                        {
                            nextScreen = new Intent(view.getContext(), AboutUsActivity.class);
                            nextScreen.putExtra("ARTICLE", true);
                            nextScreen.putExtra("id", "" + articleModel.getId());
                        }
                        proceedToItem = true;
                    } else if(articleModel.getDocType().equals("G")) {
                        nextScreen = new Intent(view.getContext(), CategoryListActivity.class);
                        nextScreen.putExtra("module", "article");
                        nextScreen.putExtra("id", relatedId);
                        proceedToItem = true;
                    } else if(articleModel.getDocType().equals("L")) {
                        // Links open through openLink rather than an intent, so proceedToItem is
                        // true while nextScreen stays null.
                        boolean secured = articleModel != null && articleModel.getSecuredLink() != null && articleModel.getSecuredLink().equals("1") ;
                        openLink(articleModel.getWebsite(), articleModel.getTitle(), secured, false);
                        proceedToItem = true;
                    }
                } else if(relatedTo.equals("events") && dataHelper.isEventDocAvailable(relatedId)) {
                    nextScreen = new Intent(this, EventDetailActivity.class);
                    nextScreen.putExtra("id", relatedId);
                    proceedToItem = true;
                } else if(relatedTo.equals("directory") && dataHelper.isContactDocAvailable(relatedId)) {
                    nextScreen = new Intent(this, DirectoryDetailActivity.class);
                    nextScreen.putExtra("id", relatedId);
                    proceedToItem = true;
                } else if(relatedTo.equals("services") && dataHelper.isServiceDocAvailable(relatedId)) {
                    nextScreen = new Intent(this, ServiceDetailActivity.class);
                    nextScreen.putExtra("id", relatedId);
                    proceedToItem = true;
                } else if(relatedTo.equals("feed")) {
                    String link = model.getLink();
                    if(link != null && link.length() > 0) {
                        openLink(link, model.getTitle(), false, false);
                    } else {
                        nextScreen = new Intent(this, SocialFeedActivity.class);
                    }
                    proceedToItem = true;
                }
            } else if(relatedTo != null && relatedTo.equals("news")) {
                nextScreen = new Intent(this, NewsListActivity.class);
                proceedToItem = true;
            }

            // Both are checked because the link branches set proceedToItem without building an
            // intent.
            if(proceedToItem && nextScreen != null) {
                startActivityForResult(nextScreen, 0);
            }

            // Unread marks are cleared whether or not the user navigates. The list is reloaded
            // here only when staying on this screen; after startActivityForResult, onStart reloads
            // it on return.
            if(model.getItemUpdated().equals("1")) {
                clearUnReadMarks(model.getId() + "");
                reloadBackButton();
                if(!proceedToItem) {
                    loadData();
                }
            }
        }

        // Also reached when cursorToMessage returns null, or when no branch above matched.
        if(!proceedToItem) {
            new AlertDialog.Builder(this)
                    .setMessage(globalStorage.getLabel("APPLICATION_NO_ADD_DETAILS_MSG"))
                    .setNeutralButton("Ok", null)
                    .show();
        }
    }

    @Override
    public void finish() {
        overridePendingTransition(0, 0);
        super.finish();
    }

    /**
     * Reopens the data source if it is missing or closed, for example after onCancelled has closed
     * it.
     */
    private void clearUnReadMarks(String id) {
        if (dataSource == null || !dataSource.isOpen()) {
            dataSource = new DataSource(this);
            dataSource.open();
        }
        String[] idsList = new String[1];
        idsList[0] = id;
        new AppNewDataHelper(dataSource.getDatabase()).clearDocForIds("message", idsList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(null);
        }
        // The data source is closed here only when no import is running, because doInBackground
        // still uses it. Otherwise the cancelled task closes it in onCancelled.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, 10, "SEARCH_VIEW");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(R.drawable.ic_search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void searchView() {
        EditText pageSearchEt = (EditText) findViewById(R.id.pageSrchFldId);
        if (pageSearchEt.getVisibility() == View.VISIBLE) {
            pageSearchEt.setText("");
            pageSearchEt.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pageSearchEt.getWindowToken(), 0);
            pageSearchEt.setVisibility(View.GONE);
        } else {
            pageSearchEt.setVisibility(View.VISIBLE);
            if (pageSearchEt.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(pageSearchEt, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Called on every onStart and after each import. It rebuilds the cursor, adapter and search
     * wiring from the current state.
     */
    private void loadData() {
        if (isAdvRequest) {
            ConfPageDataHelper confDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
            ConfPage pageConf = confDataHelper.getPageConfig("message", "A", "");
            if (pageConf != null) {
                if (pageConf.getLinkCellId() > 0) {
                    ConfModuleCellDataHelper cellDataHelper = new ConfModuleCellDataHelper(dataSource.getDatabase());
                    moduleCell = cellDataHelper.getModuleCellForId(pageConf.getLinkCellId());
                }
                setAdvPageBackground(pageConf);
            }
        }

        EditText pageSearchEt = (EditText) findViewById(R.id.pageSrchFldId);
        // Closes the previous cursor before the new query replaces it.
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(null);
        }
        // The current search text is applied, so a reload keeps the active filter.
        mainCursor = dataHelper.getMessagesCursor(pageSearchEt.getText().toString(), globalStorage.getLabel("APP_FILTER_BASED_GROUPING"));
        cursorAdapter = new MessagesCursorAdapter(this, mainCursor, moduleCell);
        lv.setAdapter(cursorAdapter);
        lv.setOnItemClickListener(this);
        lv.setReplication(this);
        cursorAdapter.notifyDataSetChanged();
        // Typing in the search field re-queries with the typed text, using the same grouping label
        // as the initial query.
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence text) {
                return dataHelper.getMessagesCursor(text.toString(), globalStorage.getLabel("APP_FILTER_BASED_GROUPING"));
            }
        });

        // Detaches the watcher from the previous call. Without this, each reload would add another
        // watcher tied to an earlier adapter.
        pageSearchEt.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cursorAdapter.getFilter().filter(s);
                cursorAdapter.notifyDataSetChanged();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        };
        pageSearchEt.addTextChangedListener(searchWatcher);
    }

    /**
     * Runs on the main thread after the import. It warns on failure, then refreshes menus and the
     * list in either case.
     */
    private void postProcess() {
        if (!updateSuccessfull) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The label texts are used only when the title label is non-empty; otherwise built-in
            // English text is shown.
            if (globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE") != null
                    && globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE").length() > 0) {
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

    @Override
    public void startReplication() {
        String msg = "";
        String lastUpdatedDate = globalStorage.getLabel("APP_LAST_UPDATED");
        // Only a 19-character value, the length of "yyyy-MM-dd HH:mm:ss", is reformatted. If
        // parsing fails, the raw value goes into the message; any other length leaves the message
        // empty.
        if (lastUpdatedDate != null && lastUpdatedDate.length() == 19) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date lastRefreshDate = formatter.parse(lastUpdatedDate);
                SimpleDateFormat newformatter = new SimpleDateFormat("EEEE, dd MMM yyyy 'at' hh:mm a");
                lastUpdatedDate = newformatter.format(lastRefreshDate);
            } catch (Exception e) {
            }
            msg = globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG1") + lastUpdatedDate + globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG2");
        }

        progress = new ProgressDialog(this);
        progress.setMessage(msg);
        progress.show();

        custId = getResources().getString(R.string.CUST_ID);
        // Reset before each run so that an earlier success cannot hide the failure dialog of this
        // run.
        updateSuccessfull = false;
        myThread = new GetDataFromServer();
        myThread.execute();
    }

    @Override
    public void stopReplication() {
        if (lv != null) {
            lv.setReplicationStarted(false);
        }
        // Assumes startReplication has created progress before this is called.
        progress.dismiss();
    }

    /**
     * Runs the import off the main thread. updateSuccessfull is written in doInBackground and read
     * in postProcess after onPostExecute.
     */
    private class GetDataFromServer extends
            AsyncTask<URL, Integer, Long> {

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

            // Without a network, updateSuccessfull stays false and the failure dialog follows, but
            // labels are still reloaded below.
            if (isConnectedToNetwork()) {
                updateSuccessfull = ServiceRequest
                        .importNewData(dataSource, imageCache, custId, false, isAdvRequest, _context, userEmail, pref.getBoolean("HasFilterChanged", false));

                if (updateSuccessfull) {
                    imageCache.startDownload(custId);
                    SharedPreferences.Editor editor = pref.edit();
                    // Records the successful sync time and resets lastPromptDisplayedTime to 0.
                    editor.putLong("lastReplicatedDate", (new Date()).getTime());
                    editor.putLong("lastPromptDisplayedTime", 0);
                    editor.commit();
                }
            }
            LabelDataHelper labelDataHelper = new LabelDataHelper(dataSource.getDatabase());
            String lastUpdatedDate = labelDataHelper.getLabel("APP_LAST_UPDATED");
            // Global storage is repopulated only when the database holds an APP_LAST_UPDATED
            // label.
            if (lastUpdatedDate != null && lastUpdatedDate.length() > 0) {
                ServiceRequest.populateGlobalStorage(dataSource);
            }
            return null;
        }
    }

    /**
     * Null or non-numeric input yields 0, which fails the positive-id check in onItemClick.
     */
    private int getIntFromString(String strValue) {
        try {
            return Integer.parseInt(strValue);
        } catch (Exception err) {
            return 0;
        }
    }
}
