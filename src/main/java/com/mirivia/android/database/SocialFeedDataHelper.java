package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.database.model.SocialFeedModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Data Manager class for Social Feed Data.
 */
public class SocialFeedDataHelper extends DataHelper {

    /**
     * Creates a helper working on the given database.
     */
    public SocialFeedDataHelper(SQLiteDatabase db) {
        // The field is assigned again here after the superclass constructor has been given the
        // same database.
        super(db);
        database = db;
    }
    
    /**
     * This method saves feed configuration details in the table.
     *
     * @param feedModel - social feed details.
     */
    public void addFeed(SocialFeedModel feedModel) {

        // Inserts a new row from the model's content values. Nothing here checks whether the id is
        // already in use; insertOrUpdateFeedData does that check.
        database.insert("social_feed", null, feedModel.getContentValues());
    }
    
    /**
     * This method updates feed configuration details.
     *
     * @param feedModel - social feed details.
     */
    public void updateFeed(SocialFeedModel feedModel) {

        // Matches the row by the model's id, so an update for an id that has no row changes
        // nothing.
        database.update("social_feed", feedModel.getContentValues(), "_id=" + feedModel.getId(), null);
    }
    
    /**
     * This method inserts or updates social feed configuration detail.
     *
     * @param feedModel - social feed details.
     */
    public void insertOrUpdateFeedData(SocialFeedModel feedModel) {
        
        // The id is turned into a string for the lookup. An existing row is updated; otherwise a
        // new row is inserted.
        if (exists("social_feed", "_id", "" + feedModel.getId())) {
            updateFeed(feedModel);
        } else {
            addFeed(feedModel);
        }
    }

    /**
     * This method deletes feed details.
     *
     * @param id - unique id of the feed.
     */
    public void deleteFeed(int id) {

        // Deleting an id that has no row removes nothing.
        database.delete("social_feed", "_id = " + id, null);
    }
    
    /**
     * This method returns feed data count.
     *
     * @return - total feeds.
     */
    public int getFeedDataCount() {
        
        return getCount("social_feed");
    }

    
    /**
     * This method returns the list of configured social feeds.
     *
     * @return -  map of configured social feeds
     */
    public Map<String, String> getCategoryList() {
        
        // Returns title to id pairs, taken from the configured feeds query and sorted by title.
        return getCategoryList(SocialFeedQueryList.CONFIGURED_FEEDS, false);
    }
    
    /**
     * This method returns feed label with specified feed id.
     *
     * @param feedid - unique id of feed
     *
     * @return - feed label
     */
    public String getFeedLabel(String feedid) {
        
        String label = null;
        // The id is bound as a parameter. If no feed has that id, the result stays null.
        Cursor cursor = database.rawQuery(SocialFeedQueryList.CONFIGURED_FEED_BY_ID, new String[] { feedid });
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                label = cursor.getString(0);
            }
            cursor.close();
        }

        return label;
    }
    
    /**
     * This method returns social feed default image.
     *
     * @return - social feed default image
     */
    public String getDefaultImage() {
        
        String image = "";
        // Reads the default image from the key_value table. If the key is missing, the empty
        // string set above is returned.
        Cursor cursor = database.rawQuery("SELECT value2 FROM key_value WHERE text1 = ? ", new String[] { "NEWS_FEED_DEFAULT_IMG" });
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                image = cursor.getString(0);
            }
            cursor.close();
        }
        
        return image;
    }
    
    /**
     * This method gets all social feeds from database.
     *
     * @param selfeed - ids of the selected feeds
     *
     * @return - social feed data
     */
    public ArrayList<SocialFeedDataModel> getAllSocialFeeds(ArrayList<String> selfeed) {
        
        ArrayList<SocialFeedDataModel> feedList = new ArrayList<SocialFeedDataModel>();
        
        Cursor cursor = null;
        // A null or empty selection falls back to ALL_SOCIAL_FEEDS. That query drops feeds with no
        // data rows, while the LEFT JOIN below keeps them as one row with empty B columns.
        if (selfeed != null && selfeed.size() > 0) {
            // Each id becomes one bind argument, so the IN list must hold exactly as many
            // placeholders as there are ids. A single id gets a single "?".
            ArrayList<String> feedIds = new ArrayList<String>(selfeed);
            int count = feedIds.size();
            String whereClause = count > 1 ? makePlaceholders(count) : "?";
            // The ordering groups rows by feed, highest id first, and lists each feed's items
            // newest first.
            String query = "SELECT " + SocialFeedQueryList.SOCIALFEED_FLD_LIST + " , " + SocialFeedQueryList.SOCIALFEEDDATA_FLD_LIST
                    + " FROM social_feed as A LEFT JOIN social_feed_data as B ON A._id = B.feed_id where A._id IN ("
                    + whereClause + ")  ORDER BY A._id DESC, B.created_on DESC";
            
            cursor = database.rawQuery(query, feedIds.toArray(new String[feedIds.size()]));
        } else {
            cursor = database.rawQuery(SocialFeedQueryList.ALL_SOCIAL_FEEDS, null);
        }
        
        // On an empty result isAfterLast is true at once, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SocialFeedDataModel data = cursorToSocialFeedData(cursor);
            feedList.add(data);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        
        return feedList;
    }
    
    /**
     * This method retrieves all article feeds.
     *
     * @return - list of article feed items
     */
    public ArrayList<ArticleModel> getAllArticleFeeds() {

        ArrayList<ArticleModel> articleList = new ArrayList<ArticleModel>();

        // Today's date is formatted in the device's default time zone as a four-digit year,
        // two-digit month and two-digit day. Date comparisons in the query only work if the stored
        // dates use the same text form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date();

        String dateNow = dateFormat.format(dt);

        // The same date string fills all four parameters, so the query must take exactly four
        // placeholders.
        Cursor cursor = database.rawQuery(ArticleQueryList.ALL_ARTICLESFEED_ITEMS, new String[]{dateNow, dateNow, dateNow, dateNow});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ArticleModel data = cursorToArticle(cursor);
            articleList.add(data);
            cursor.moveToNext();
        }
        
        // make sure to close the cursor
        cursor.close();

        return articleList;
    }
    
    /**
     * This method retrieves all news items.
     *
     * @return - list of news feed items
     */
    public ArrayList<NewsModel> getAllNewsFeed() {
        
        ArrayList<NewsModel> newsList = new ArrayList<NewsModel>();
        
        // Built once per call, so all four parameters below compare against the same day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date();
        
        String dateNow = dateFormat.format(dt);
        
        // The query must take exactly four placeholders, and each one is filled with today's date.
        Cursor cursor = database.rawQuery(NewsQueryList.ALL_NEWSFEED_ITEMS, new String[]{dateNow, dateNow, dateNow, dateNow});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NewsModel data = cursorToNews(cursor);
            newsList.add(data);
            cursor.moveToNext();
        }
        
        // make sure to close the cursor
        cursor.close();

        return newsList;
    }
    
    /**
     * This method retrieves all directory feeds.
     *
     * @return - list of directory feed items
     */
    public ArrayList<DirectoryModel> getAllDirectoryFeeds() {
        
        ArrayList<DirectoryModel> directoryList = new ArrayList<DirectoryModel>();
        
        // Uses the same date format as the other feed lists, so all of them filter against the
        // same kind of value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date();
        
        String dateNow = dateFormat.format(dt);

        // The same date string fills all four parameters of the directory query.
        Cursor cursor = database.rawQuery(DirectoryQueryList.ALL_DIRFEED_ITEMS, new String[]{dateNow, dateNow, dateNow, dateNow});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DirectoryModel data = cursorToDirectory(cursor);
            directoryList.add(data);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return directoryList;
    }
    
    /**
     * This method retrieves all event feeds.
     *
     * @return - list of event feed items
     */
    public ArrayList<EventModel> getAllEventFeeds() {
        
        ArrayList<EventModel> eventList = new ArrayList<EventModel>();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date();
        
        String dateNow = dateFormat.format(dt);

        // The same date string fills all four parameters of the events query.
        Cursor cursor = database.rawQuery(EventsQueryList.ALL_EVENTSFEED_ITEMS, new String[]{dateNow, dateNow, dateNow, dateNow});

        // If there is no cursor, an empty list is returned.
        if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    EventModel data = cursorToEvent(cursor);
                    eventList.add(data);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        return eventList;
    }
    
    /**
     * This method retrieves all service feeds.
     *
     * @return - list of service feed items
     */
    public ArrayList<ServiceModel> getAllServiceFeeds() {
        
        ArrayList<ServiceModel> serviceList = new ArrayList<ServiceModel>();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date();
        
        String dateNow = dateFormat.format(dt);

        // The same date string fills all four parameters of the services query.
        Cursor cursor = database.rawQuery(ServicesQueryList.ALL_SERVICEFEED_ITEMS, new String[]{dateNow, dateNow, dateNow, dateNow});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ServiceModel data = cursorToService(cursor);
            serviceList.add(data);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return serviceList;
    }
}
