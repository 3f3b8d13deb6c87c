/*
 * Shows one scrolling feed that merges stored social feed posts with promoted news, articles,
 * events, directory entries and services, filtered by the selected categories. The selection comes
 * from a stored preference, or else from the intent's "category" extra. loadData rebuilds the
 * shared listItems list on every start, refresh and category change. It then sorts the list
 * descending by sort key and keeps at most 50 rows. Pull-to-refresh runs through the Replication
 * callbacks: startReplication launches GetDataFromServer, and postProcess reloads the list when it
 * ends. Unread marks for the viewed categories and updated items are cleared on item click, on
 * finish and when the category menu closes.
 */
package com.mirivia.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SocialFeedRowAdapter;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.SocialFeedDataDataHelper;
import com.mirivia.android.database.SocialFeedDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.library.CustomListView;
import com.mirivia.android.utils.Replication;
import com.mirivia.android.utils.ServiceRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SocialFeedActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener, Replication {

    /**
     * The list registers this activity as its Replication callback in onCreate, so a pull on the
     * list leads to startReplication and stopReplication here.
     */
    private CustomListView lv;
    private SocialFeedRowAdapter newsRowAdapter;
    /**
     * Replaced by each loadData call, and the adapter is built on it, so row positions match
     * indexes here; onItemClick and showPopup both index into it directly.
     */
    private ArrayList<SocialFeedDataModel> listItems = new ArrayList<SocialFeedDataModel>();
    private ProgressDialog progress;
    private String custId;
    private Context _context = null;
    /**
     * Written by the background task in doInBackground and read in postProcess on the UI thread;
     * startReplication resets it to false before each run.
     */
    private boolean updateSuccessfull = false;
    /**
     * onDestroy checks this task's status to decide whether it may close dataSource itself or must
     * leave that to onCancelled.
     */
    private GetDataFromServer myThread = null;
    /**
     * Passed to every setSortKey call, so all rows in one load build their sort keys the same way.
     */
    private boolean usePriorityForSorting = false;
    private String userEmail = "";
    private ConfModuleCells moduleCell = null;
    private String category = "";
    /**
     * These five lists collect the ids of items whose itemUpdated flag is "1" as they are added to
     * the feed; clearUnReadMarks passes them to clearDocForIds for the matching module.
     */
    private ArrayList<String> articleIds = new ArrayList<String>();
    private ArrayList<String> newsIds = new ArrayList<String>();
    private ArrayList<String> eventIds = new ArrayList<String>();
    private ArrayList<String> dirIds = new ArrayList<String>();
    private ArrayList<String> serviceIds = new ArrayList<String>();
    /**
     * Preference key under which getDefaultCategory reads, and rightMenuClosed stores, the chosen
     * categories.
     */
    private String moduleCatKey = "nf_category";
    /**
     * Looked up from the database on the first loadData only and reused on later reloads.
     */
    private String defaultImage = null;

    /**
     * Sets up the menus and background, picks the category selection, opens the database and
     * configures the list; data is loaded later in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_feed);

        // The news feed setting decides here whether the swipe menu gets the "nf" module, and
        // later whether the category label and the category menu item appear.
        boolean isNewsFeedModuleEnabled = globalStorage.getLabel("APP_ENABLE_NEWSFEED_CB").equals("Y");

        if (isNewsFeedModuleEnabled) {
            setupSwipeMenu(true, "nf");
        } else {
            setupSwipeMenu(false);
        }
        setAppBgColor();

        initialiseToolbar();
        if (globalStorage.getLabel("APP_NEWSFEED_PRIORITY_SORT_CB") != null && globalStorage.getLabel("APP_NEWSFEED_PRIORITY_SORT_CB").equals("Y")) {
            this.usePriorityForSorting = true;
        }


        this._context = this;
        category = "ALL";
        // A stored default category takes precedence over the intent extra; the extra is read only
        // when nothing is stored, and a missing or empty value falls back to "ALL".
        String defaultCat = getDefaultCategory();
        if (defaultCat.length() > 0) {
            category = getDefaultCategory();
        } else {


            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                category = extras.getString("category");
            }
            if (category == null || category.equals("")) {
                category = "ALL";
            }
        }
        selectedCategories = new ArrayList<String>();
        // "ALL" leaves selectedCategories empty, and loadData treats an empty list as "no filter".
        // Any other value is split on "#~#", so "X#~#Y" gives [X, Y].
        if (category != null) {
            if (!category.equals("ALL") && !category.equals("")) {
                String[] catArray = category.split("#~#");
                for (int i = 0; i < catArray.length; i++) {
                    selectedCategories.add(catArray[i]);
                }
            }
        }

        // A separate copy, so later edits to selectedCategories do not change which categories
        // clearUnReadMarks clears until it resets this snapshot.
        clearCategories = new ArrayList<String>(selectedCategories);

        // Opened once and kept open for the activity's lifetime; it is closed in onDestroy, or in
        // the task's onCancelled when a refresh is still running.
        dataSource = new DataSource(this);
        dataSource.open();
        // On advanced requests the "nf" page config may point to a module cell; it is loaded only
        // for a positive link id and is handed to the row adapter (null otherwise).
        if (isAdvRequest) {
            ConfPageDataHelper dh = new ConfPageDataHelper(dataSource.getDatabase());
            ConfPage cp = dh.getPageConfig("nf", "A", "");
            if (cp != null) {
                if (cp.getLinkCellId() > 0) {
                    ConfModuleCellDataHelper mcdh = new ConfModuleCellDataHelper(dataSource.getDatabase());
                    moduleCell = mcdh.getModuleCellForId(cp.getLinkCellId());
                }
                setAdvPageBackground(cp);
            }
        }
        lv = (CustomListView) getListViewWithId(R.id.socialfeed_list);
        // Widens the row divider when the string resource is "Y".
        if (getString(R.string.enableWideRowSpacing_nf).equals("Y")) {
            lv.setDividerHeight(27);
        }
        lv.setReplication(this);
        // userEmail stays "" when no email is stored; it is sent with the server import.
        if (pref.getString("user_email", "").length() > 0) {
            this.userEmail = pref.getString("user_email", "");
        }
    }

    /**
     * The list is rebuilt every time the activity becomes visible, so returning from a detail
     * screen shows fresh database contents.
     */
    public void onStart() {
        super.onStart();
        loadData();
    }

    public void onResume() {
        super.onResume();
        checkIfReplicationRequired();
    }
    

    /**
     * Rebuilds the whole feed: filters categories, updates the pretext and category labels,
     * gathers social and promoted items, sorts, trims to 50 and installs a new adapter. It is
     * called from onStart, postProcess and rightMenuClosed.
     */
    private void loadData() {
        listItems = new ArrayList<SocialFeedDataModel>();
        setTitle(globalStorage.getLabel("APP_HOME_NEWS_FEED_LINK"));


        FiltersDataHelper fdh = new FiltersDataHelper(dataSource.getDatabase());
        // Removes disabled filter codes from the selection field itself, so the change persists
        // and is what rightMenuClosed later stores. Example: selected [A, B] with B disabled
        // becomes [A]; selected [B] becomes [], which then counts as all categories.
        ArrayList<String> disableFilters = fdh.getDisabledFiltersArray("S");
        if (selectedCategories.size() > 0 && disableFilters.size() > 0) {
            for (String featureCode : disableFilters) {
                if (selectedCategories.contains(featureCode)) {
                    selectedCategories.remove(featureCode);
                }
            }
        }

        SocialFeedDataHelper ndh = new SocialFeedDataHelper(dataSource.getDatabase());
        if (defaultImage == null) {
            defaultImage = ndh.getDefaultImage();
        }

        // Load the pre-text label (if any)

        String pretext = globalStorage.getLabel("APP_HOME_NEWS_FEED_PRE_TEXT_RT");
        if (pretext != null && pretext.length() > 0) {
            // The HTML is first reduced to plain text with newline runs collapsed, only to test
            // whether any visible text remains; markup with no text leaves the label hidden. The
            // shown text is then parsed as HTML again after decodeHtml.
            pretext = Html.fromHtml(pretext).toString().replaceAll("\\n+", "\n");
            if (pretext.length() > 0) {
                TextView labelView = (TextView) findViewById(R.id.socialfeed_pretext_label);
                labelView.setText(Html.fromHtml(ServiceRequest.decodeHtml(pretext)));
                labelView.setTextColor(Color.parseColor(fontColorStr));
                labelView.setVisibility(View.VISIBLE);
                if (customFonts.isEnabled()) {
                    labelView.setTypeface(customFonts.getNormalFont());
                }
            }
        }

        if (globalStorage.getLabel("APP_ENABLE_NEWSFEED_CB") != null && globalStorage.getLabel("APP_ENABLE_NEWSFEED_CB").equals("Y")) {
            String labelTxt = "";
            // The branch order matters. An empty or "ALL" selection shows the all-categories
            // label, and a lone "GENERAL" shows the general label. Any two or more show the
            // multiple label, and only a single other category looks up its feed label. If that
            // lookup returns null, labelTxt stays empty and the label is not shown.
            if (selectedCategories == null || selectedCategories.size() == 0 || (selectedCategories.size() == 1 && selectedCategories.get(0).equals("ALL"))) {
                labelTxt = globalStorage.getLabel("APPLICATION_NEWSFEED_LIST_CATEGORIES")+" "+globalStorage.getLabel("APPLICATION_ALL_CATEGORY");
            } else if (selectedCategories.size() == 1 && selectedCategories.get(0).equals("GENERAL")) {
                labelTxt = globalStorage.getLabel("APPLICATION_NEWSFEED_LIST_CATEGORIES")+" "+globalStorage.getLabel("APPLICATION_GENERAL_CATEGORY");
            } else if (selectedCategories.size() > 1) {
                labelTxt = globalStorage.getLabel("APPLICATION_NEWSFEED_LIST_CATEGORIES")+" "+globalStorage.getLabel("APPLICATION_MULTIPLE_CATEGORY");
            } else if (selectedCategories.size() == 1) {
                String label = ndh.getFeedLabel(selectedCategories.get(0));
                if (label != null) {
                    labelTxt = globalStorage.getLabel("APPLICATION_NEWSFEED_LIST_CATEGORIES")+" "+label;
                }
            }


            if (labelTxt.length() > 0) {
                TextView labelView = (TextView) findViewById(R.id.selected_category_label);
                labelView.setText(Html.fromHtml(ServiceRequest.decodeHtml(labelTxt)));
                labelView.setTextColor(Color.parseColor(fontColorStr));
                labelView.setVisibility(View.VISIBLE);
                if (customFonts.isEnabled()) {
                    labelView.setTypeface(customFonts.getNormalFont());
                }

            }
        } else {
            ((TextView) findViewById(R.id.selected_category_label)).setVisibility(View.GONE);
        }


        // Social feed posts are skipped only when "GENERAL" is the sole selection; with no filter,
        // null is passed to fetch posts of every feed.
        if (!(selectedCategories.size() == 1 && selectedCategories.get(0).equals("GENERAL"))) {

            if (selectedCategories == null || selectedCategories.size() == 0 || (selectedCategories.size() == 1 && selectedCategories.get(0).equals("ALL"))) {
                //Social feeds
                removeOldEntries(ndh.getAllSocialFeeds(null));
            } else {
                removeOldEntries(ndh.getAllSocialFeeds(selectedCategories));
            }

        }
        // Promoted items from the five modules are added only with no filter or when "GENERAL" is
        // among the selection. Example: [GENERAL, X] gets social posts for both codes plus all
        // promoted items.
        if ((selectedCategories == null || selectedCategories.size() == 0 || (selectedCategories.size() == 1 && selectedCategories.get(0).equals("ALL"))) || selectedCategories.contains("GENERAL")) {
            //News feed items
            ArrayList<NewsModel> newsFeed = ndh.getAllNewsFeed();
            if (newsFeed != null && newsFeed.size() > 0) {
                for (NewsModel news : newsFeed) {
                    this.addNewsToFeedList(news);
                }
            }
            //Articles
            ArrayList<ArticleModel> articleFeed = ndh.getAllArticleFeeds();
            if (articleFeed != null && articleFeed.size() > 0) {
                for (ArticleModel article : articleFeed) {
                    this.addArticleToFeedList(article);
                }
            }

            //Events
            ArrayList<EventModel> eventFeed = ndh.getAllEventFeeds();
            if (eventFeed != null && eventFeed.size() > 0) {
                for (EventModel event : eventFeed) {
                    this.addEventToFeedList(event);
                }
            }

            //Directory
            ArrayList<DirectoryModel> dirFeed = ndh.getAllDirectoryFeeds();
            if (dirFeed != null && dirFeed.size() > 0) {
                for (DirectoryModel dir : dirFeed) {
                    this.addDirToFeedList(dir);
                }
            }

            //Services
            ArrayList<ServiceModel> serviceFeed = ndh.getAllServiceFeeds();
            if (serviceFeed != null && serviceFeed.size() > 0) {
                for (ServiceModel service : serviceFeed) {
                    this.addServiceToFeedList(service);
                }
            }
        }


        // Comparing sm2 to sm1 gives a descending, case-insensitive order by sort key.
        Collections.sort(listItems, new Comparator<SocialFeedDataModel>() {
            public int compare(SocialFeedDataModel sm1, SocialFeedDataModel sm2) {
                return sm2.getSortKey().compareToIgnoreCase(sm1.getSortKey());
            }
        });

        // Clearing the subList view removes those entries from listItems itself. Example: 73 rows
        // after sorting keep indexes 0 to 49, and the other 23 are dropped.
        if (this.listItems.size() > 50) {
            this.listItems.subList(50, this.listItems.size()).clear();
        }

        // A new adapter is made on each load because listItems is a new list object each time.
        newsRowAdapter = new SocialFeedRowAdapter(this, R.layout.twitter,
                listItems, moduleCell, defaultImage);


        lv.setAdapter(newsRowAdapter);
        lv.setOnItemClickListener(this);
    }

    /*
     * Adds the social feed items to the list, keeping at most the
     * max count of items per feed. Items beyond that count have
     * their stored data and cached image deleted.
     */
    private void removeOldEntries(ArrayList<SocialFeedDataModel> feedItems) {
        
        SocialFeedDataDataHelper dbHelper = new SocialFeedDataDataHelper(dataSource.getDatabase()); 
        ArrayList<String> disabledFilters = new FiltersDataHelper(dataSource.getDatabase()).getDisabledFiltersArray("S");
        // Counts kept items per feed id. A feed's first item is always added; a later item is
        // added only while the count is below that item's getMaxCount. Example with max 2: three
        // items of one feed give counts 1 and 2, and the third item's stored data and image are
        // deleted. Which items survive depends on the order the helper returns them in. Items of
        // disabled feeds are skipped but not deleted.
        Map<String, Integer> itemLoaded = new HashMap<String, Integer>();
        for(SocialFeedDataModel item : feedItems) {
            //add if the feed has not yet reached its max count
            String key = item.getFeedId();
            if(disabledFilters.contains(key)){
            	 continue; // skip datamodel for disabled filter
            }
            if(itemLoaded.containsKey(key)){
                Integer count = itemLoaded.get(key);
                if(count<item.getMaxCount()){
                    itemLoaded.put(key, new Integer(++count));
                    item.setSortKey(this.usePriorityForSorting);
                    listItems.add(item);
                }else{
                    //delete the remaining data models
                    dbHelper.deleteFeedData(item.getMsgId());
                    imageCache.deleteImg(item.getImgUrl());
                    
                }
            }else{
                itemLoaded.put(key, new Integer(1));
                item.setSortKey(this.usePriorityForSorting);
                listItems.add(item);
            }
        }
        
    }

    /**
     * Opens the tapped row by feed type. Facebook and Twitter rows open a link; other types start
     * their detail screen with the feed id as a string extra. Articles are looked up again to
     * choose the screen by document type: D opens ContactUs or AboutUs, G a category list, L a web
     * link. Unread marks are cleared after any tap on a non-null row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        SocialFeedDataModel feedItem = listItems.get(position);
        if (feedItem != null) {
            String feedType = feedItem.getFeedType();
            if (feedType.equals("F") || feedType.equals("T")) { // Facebook/Twitter
                String url;
                String contact_link = feedItem.getLink();
                // A stored link is used only when it is longer than five characters; anything
                // shorter falls back to the item's default URL.
                if (contact_link != null && contact_link.length() > 5) {
                    url = contact_link;
                } else {
                    url = feedItem.getDefaultUrl();
                }

                openLink(url, feedItem.getTitle(), false, false);

            } else if (feedType.equals("N")) { // News
                Intent i = new Intent(this, NewsDetailActivity.class);
                i.putExtra("id", "" + feedItem.getFeedId());
                startActivityForResult(i,0);
            } else if (feedType.equals("E")) { // Event
                Intent i = new Intent(this, EventDetailActivity.class);
                i.putExtra("id", "" + feedItem.getFeedId());
                startActivityForResult(i,0);
            } else if (feedType.equals("S")) { // Service
                Intent i = new Intent(this, ServiceDetailActivity.class);
                i.putExtra("id", "" + feedItem.getFeedId());
                startActivityForResult(i,0);
            } else if (feedType.equals("D")) { // Directory
                Intent i = new Intent(this, DirectoryDetailActivity.class);
                i.putExtra("id", "" + feedItem.getFeedId());
                startActivityForResult(i,0);
            } else if (feedType.equals("A")) { // Article
                Intent i;
                ArticleDataHelper dh = new ArticleDataHelper(
                        dataSource.getDatabase());
                ArticleModel article = dh.getArticle(feedItem.getFeedId());

                if (article.getDocType().equals("D")) {
                    if (article.getIsContactUs() != null
                            && article.getIsContactUs().equals("1")) {
                        i = new Intent(view.getContext(), ContactUs.class);
                        i.putExtra("id", "" + article.getId());
                    } else {
                        i = new Intent(view.getContext(), AboutUsActivity.class);
                        i.putExtra("ARTICLE", true);
                        i.putExtra("id", "" + article.getId());
                    }
                    startActivityForResult(i,0);
                } else if (article.getDocType().equals("G")) {

                    i = new Intent(view.getContext(),
                            CategoryListActivity.class);
                    i.putExtra("module", "article");
                    i.putExtra("id", feedItem.getFeedId());

                    startActivityForResult(i,0);
                } else if (article.getDocType().equals("L")) {

                    // An article link is opened as secured only when its securedLink value is
                    // exactly "1".
                    boolean isSecuredLink = false;
                    if (article != null) {
                        if (article.getSecuredLink() != null
                                && article.getSecuredLink().equals("1")) {
                            isSecuredLink = true;
                        }
                    }

                    openLink(article.getWebsite(), article.getTitle(),
                            isSecuredLink, false);
                }
            }
            this.clearUnReadMarks();
        }
    }

    /**
     * Unread marks are cleared on every exit path that goes through finish, and the exit
     * transition animation is turned off.
     */
    public void finish() {
        this.clearUnReadMarks();
        overridePendingTransition(0, 0);
        super.finish();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The database is closed here only if no refresh task exists or it has finished. A running
        // task keeps using it, so the task is cancelled instead and its onCancelled closes the
        // database after doInBackground returns.
        if(dataSource != null && (myThread == null || myThread.getStatus() == AsyncTask.Status.FINISHED)){
            dataSource.close();
        }
        if (myThread != null) {
            myThread.cancel(true);
        }
        // Dismissing the progress dialog keeps it from outliving the activity window.
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Reopens the database if a cancelled refresh already closed it. It clears the "nf" new
     * markers and unread flags for the snapshot categories, then the per-module flags for the
     * collected updated ids. Last, it resets the snapshot to the current selection, so each call
     * clears the categories that were being viewed since the previous call.
     */
    private void clearUnReadMarks() {
        if (dataSource == null || !dataSource.isOpen()) {
            dataSource = new DataSource(this);
            dataSource.open();
        }
        AppNewDataHelper nddh = new AppNewDataHelper(dataSource.getDatabase());
        nddh.delete("nf", this.clearCategories);
        nddh.clearDocUnredFlagForNewsFeed("nf", this.clearCategories);
        
        nddh.clearDocForIds("article", this.articleIds.toArray(new String[this.articleIds.size()]));
        nddh.clearDocForIds("news", this.newsIds.toArray(new String[this.newsIds.size()]));
        nddh.clearDocForIds("event", this.eventIds.toArray(new String[this.eventIds.size()]));
        nddh.clearDocForIds("directory", this.dirIds.toArray(new String[this.dirIds.size()]));
        nddh.clearDocForIds("service", this.serviceIds.toArray(new String[this.serviceIds.size()]));
        clearCategories = new ArrayList<String>(selectedCategories);
    }

    /**
     * Adds the category icon as item 0 with order 10, only when the swipe menu config is not "0"
     * and the news feed is enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!swipeMenuConfig.equals("0")) {
            if (globalStorage.getLabel("APP_ENABLE_NEWSFEED_CB").equals("Y")) {
                MenuItem item = menu.add(Menu.NONE, 0, 10, "RIGHT_MENU");
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setIcon(R.drawable.ic_category);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    
	/**
	 * Builds a feed data model from a promoted article and adds it
	 * to the feed list. Updated articles are remembered so their
	 * unread marks can be cleared later.
	 *
	 * @param article the promoted article
	 */

	public void addArticleToFeedList(ArticleModel article) {
		SocialFeedDataModel dataModel = new SocialFeedDataModel();
        dataModel.setFeedId(""+article.getId());
		dataModel.setFeedType("A");
		dataModel.setDesc(article.getPromoText());
		// createdOn joins the promotion start date and time with one space; the five add methods
		// build it the same way.
		dataModel.setCreatedOn(article.getPromoStart()+" "+article.getPromoStartTime());
		dataModel.setType(article.getPromoType());
		dataModel.setTitle(article.getTitle());
		dataModel.setFeedImgUrl(article.getThumbImg());
		dataModel.setImgUrl(article.getPromoImg());
        dataModel.setPriority(article.getPriority());
        
        if(article.getItemUpdated() !=null && article.getItemUpdated().equals("1")){
            dataModel.setItemUpdated(article.getItemUpdated());
            this.articleIds.add(dataModel.getFeedId());
        }
		dataModel.setSortKey(this.usePriorityForSorting);

		listItems.add(dataModel);
	}

	/**
	 * Same mapping as for articles, with type "N" and the news image as the row thumbnail; updated
	 * news ids go to newsIds.
	 */
	public void addNewsToFeedList(NewsModel news) {
		SocialFeedDataModel dataModel = new SocialFeedDataModel();
        dataModel.setFeedId(""+news.getId());
		dataModel.setFeedType("N");
		dataModel.setDesc(news.getPromoText());
		dataModel.setCreatedOn(news.getPromoStart()+" "+news.getPromoStartTime());
		dataModel.setType(news.getPromoType());
		dataModel.setTitle(news.getTitle());
		dataModel.setFeedImgUrl(news.getImgUrl());
		dataModel.setImgUrl(news.getPromoImg());
        dataModel.setPriority(news.getPriority());
		dataModel.setSortKey(this.usePriorityForSorting);
        
        if(news.getItemUpdated() !=null && news.getItemUpdated().equals("1")){
            dataModel.setItemUpdated(news.getItemUpdated());
            this.newsIds.add(dataModel.getFeedId());
        }
		listItems.add(dataModel);
	}

	/**
	 * Same mapping with type "E", plus a heading of the formatted event date, two spaces and the
	 * event time, where the all-day label is passed to getTime.
	 */
	public void addEventToFeedList(EventModel event) {
		SocialFeedDataModel dataModel = new SocialFeedDataModel();
        dataModel.setFeedId(""+event.getId());
		dataModel.setFeedType("E");
		dataModel.setDesc(event.getPromoText());
		dataModel.setCreatedOn(event.getPromoStart()+" "+event.getPromoStartTime());
		dataModel.setType(event.getPromoType());
        dataModel.setPriority(event.getPriority());
		dataModel.setTitle(event.getTitle());
		dataModel.setFeedImgUrl(event.getImgUrl());
		dataModel.setImgUrl(event.getPromoImg());
		
		dataModel.setHeading(getFormattedDate(event.getDate()) + "  " + event.getTime(globalStorage.getLabel("APP_EVENTS_ALL_DAY")));
        if(event.getItemUpdated() !=null && event.getItemUpdated().equals("1")){
            dataModel.setItemUpdated(event.getItemUpdated());
            this.eventIds.add(dataModel.getFeedId());
        }
		dataModel.setSortKey(this.usePriorityForSorting);
		
		listItems.add(dataModel);
	}
	
	/**
	 * Parses "yyyy-MM-dd" with English rules and reformats it as weekday, month abbreviation, day
	 * and year in the device's default locale. When parsing fails, including null input, the input
	 * is returned unchanged.
	 */
	private String getFormattedDate(String dateToFormat) {
		
		try {
			Date date;
			date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateToFormat);
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM dd, yyyy");
			dateToFormat = sdf.format(date);
		} catch (Exception e) {
			// do nothing
		}
		return dateToFormat;
	}

	/**
	 * Same mapping with type "D"; updated directory ids go to dirIds.
	 */
	public void addDirToFeedList(DirectoryModel dir) {
		SocialFeedDataModel dataModel = new SocialFeedDataModel();

        dataModel.setFeedId(""+dir.getId());
		dataModel.setFeedType("D");
		dataModel.setDesc(dir.getPromoText());
		dataModel.setCreatedOn(dir.getPromoStart()+" "+dir.getPromoStartTime());
		dataModel.setType(dir.getPromoType());
        dataModel.setPriority(dir.getPriority());
		dataModel.setTitle(dir.getTitle());
		dataModel.setFeedImgUrl(dir.getImgUrl());
		dataModel.setImgUrl(dir.getPromoImg());
        if(dir.getItemUpdated() !=null && dir.getItemUpdated().equals("1")){
            dataModel.setItemUpdated(dir.getItemUpdated());
            this.dirIds.add(dataModel.getFeedId());
        }
		dataModel.setSortKey(this.usePriorityForSorting);
		
		listItems.add(dataModel);
	}

	/**
	 * Same mapping with type "S"; updated service ids go to serviceIds.
	 */
	public void addServiceToFeedList(ServiceModel service) {
		SocialFeedDataModel dataModel = new SocialFeedDataModel();
        dataModel.setFeedId(""+service.getId());
		dataModel.setFeedType("S");
		dataModel.setDesc(service.getPromoText());
		dataModel.setCreatedOn(service.getPromoStart()+" "+service.getPromoStartTime());
		dataModel.setType(service.getPromoType());
		dataModel.setTitle(service.getTitle());
		dataModel.setFeedImgUrl(service.getImgUrl());
		dataModel.setImgUrl(service.getPromoImg());
        dataModel.setPriority(service.getPriority());
        if(service.getItemUpdated() !=null && service.getItemUpdated().equals("1")){
            dataModel.setItemUpdated(service.getItemUpdated());
            this.serviceIds.add(dataModel.getFeedId());
        }
		dataModel.setSortKey(this.usePriorityForSorting);
		
		listItems.add(dataModel);
	}
	
	
    
    /**
     * The progress message shows the last update time only when APP_LAST_UPDATED is exactly 19
     * characters, the length of "yyyy-MM-dd HH:mm:ss". If parsing fails, the raw value is shown
     * between the two message labels; otherwise the message is empty. A new task is created for
     * each run, because an AsyncTask instance can be executed only once.
     */
    @Override
    public void startReplication() {
        String desc = "";
        String updatedDate = globalStorage.getLabel("APP_LAST_UPDATED");
        if (updatedDate != null && updatedDate.length() == 19) {
            try {
                Date date = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss").parse(updatedDate);
                updatedDate = new SimpleDateFormat(
                        "EEEE, dd MMM yyyy 'at' hh:mm a").format(date);
            } catch (Exception e) {
            }
            desc = globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG1")
                    + updatedDate + globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG2");
        }
        progress = new ProgressDialog(this);
        progress.setMessage(desc);

        progress.show();

        custId = this.getResources().getString(R.string.CUST_ID);
        updateSuccessfull = false;
        myThread = new GetDataFromServer();
        myThread.execute();
    }

    /**
     * Tells the list the refresh has ended and closes the progress dialog that startReplication
     * opened.
     */
    @Override
    public void stopReplication() {
        if (lv != null) {
            lv.setReplicationStarted(false);
        }
        progress.dismiss();
    }

    /**
     * Runs the import off the UI thread; onPostExecute returns to the UI thread and hands control
     * to postProcess.
     */
    private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {
        @Override
        protected void onPostExecute(Long result) {
            postProcess();
        }

        /**
         * When the activity is destroyed mid-refresh, onDestroy leaves the database open for this
         * task, so it is closed here once the work stops.
         */
        @Override
        protected void onCancelled() {
            dataSource.close();
        }

        @Override
        protected Long doInBackground(URL... urls) {

            // Check connect
            if (isConnectedToNetwork()) {

                // The import runs only when a network connection exists, so offline runs leave
                // updateSuccessfull false and lead to the failure alert. On success, image
                // downloads start, the replication time is recorded and the prompt time is reset
                // to 0; commit writes synchronously.
                updateSuccessfull = ServiceRequest.importNewData(dataSource, imageCache, custId, false, isAdvRequest, _context, userEmail, pref.getBoolean("HasFilterChanged", false));

                if (updateSuccessfull) {
                    
                    imageCache.startDownload(custId);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putLong("lastReplicatedDate", new Date().getTime());
                    editor.putLong("lastPromptDisplayedTime", 0);
                    editor.commit();
                }
            }
            // Global labels are reloaded from the database whenever APP_LAST_UPDATED is present,
            // whether or not the import succeeded.
            LabelDataHelper ldh = new LabelDataHelper(dataSource.getDatabase());
            String label = ldh.getLabel("APP_LAST_UPDATED");
            if (label != null && label.length() > 0) {
                ServiceRequest.populateGlobalStorage(dataSource);
            }
            // The result is ignored by onPostExecute.
            return null;
        }
    }

    /**
     * On failure it shows an alert built from the failure labels when a title label exists, and
     * otherwise uses built-in English text. It then always reloads menus and the list from stored
     * data and ends the refresh, so a failed run still leaves a usable feed.
     */
    private void postProcess() {

        if (updateSuccessfull == false) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            if (globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE") != null && globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE").length() > 0) {
                alertDialog.setMessage(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_MSG"));
                alertDialog.setTitle(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE"));
                alertDialog.setNeutralButton(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_CANCEL_BUTTON"), null);

            } else {
                alertDialog.setMessage("Unable to connect to Server. Please check your Internet Connection.");
                alertDialog.setTitle("Replication Failed!");
                alertDialog.setNeutralButton("OK", null);
            }
            alertDialog.show();
        }
        reloadLeftRightNavMenu();
        loadData();

        // Notifies the adapter that loadData just created.
        newsRowAdapter.notifyDataSetChanged();
        this.stopReplication();
    }

    /**
     * The row index is read from the clicked view's tag; without a tag nothing happens. Each feed
     * type opens the contact dialog with a matching type string. Facebook and Twitter pass the
     * title and the same link-or-default URL rule as onItemClick; the other types pass the feed
     * id.
     */
    public void showPopup(View view) {
        Integer index = (Integer) view.getTag();
        if (index != null) {
            SocialFeedDataModel feedItem = listItems.get(index);
            if (feedItem != null) {
				String feedType = feedItem.getFeedType();

				if (feedType.equals("F")) { // Facebook
					Intent i = new Intent(this, ContactDialogActivity.class);
					i.putExtra("type", "facebook");
					i.putExtra("title", feedItem.getTitle());

					String contact_link = feedItem.getLink();
					if (contact_link != null && contact_link.length() > 5) {
						i.putExtra("url", contact_link);
					} else {
						i.putExtra("url", feedItem.getDefaultUrl()); // Default
					}
					startActivityForResult(i,0);
				} else if (feedType.equals("T")) { // Twitter
					Intent i = new Intent(this, ContactDialogActivity.class);
					i.putExtra("type", "twitter");
					i.putExtra("title", feedItem.getTitle());

					String contact_link = feedItem.getLink();
					if (contact_link != null && contact_link.length() > 5) {
						i.putExtra("url", contact_link);
					} else {
						i.putExtra("url", feedItem.getDefaultUrl()); // Default
					}
					startActivityForResult(i,0);
				} else if (feedType.equals("N")) { // News

					Intent i = new Intent(this, ContactDialogActivity.class);
					i.putExtra("type", "news");
					i.putExtra("id", "" + feedItem.getFeedId());
					startActivityForResult(i,0);

				} else if (feedType.equals("E")) { // Events

					Intent i = new Intent(this, ContactDialogActivity.class);
					i.putExtra("type", "event");
					i.putExtra("id", "" + feedItem.getFeedId());
					startActivityForResult(i,0);

				} else if (feedType.equals("S")) { // Services

					Intent i = new Intent(this, ContactDialogActivity.class);
					i.putExtra("type", "service");
					i.putExtra("id", "" + feedItem.getFeedId());
					startActivityForResult(i,0);
				} else if (feedType.equals("D")) { // Directory

					Intent i = new Intent(this, ContactDialogActivity.class);
					i.putExtra("type", "dir");
					i.putExtra("id", "" + feedItem.getFeedId());
					startActivityForResult(i,0);
				} else if (feedType.equals("A")) { // Article

					Intent i = new Intent(this, ContactDialogActivity.class);
					i.putExtra("type", "article");
					i.putExtra("id", "" + feedItem.getFeedId());
					startActivityForResult(i,0);
				}
			}
        }

    }

    /**
     * The order matters. Marks for the categories viewed before the change are cleared first, then
     * the new selection is stored and the list rebuilt with it.
     */
    @Override
    public void rightMenuClosed() {
        this.clearUnReadMarks();
        storeDefaultCategory(selectedCategories, moduleCatKey);
        loadData();
    }

    /**
     * Returns "" when nothing is stored, which onCreate reads as "no stored choice" and then falls
     * back to the intent extra.
     */
    @Override
    public String getDefaultCategory() {
        return pref.getString(moduleCatKey, "");
    }
}
