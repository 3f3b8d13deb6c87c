package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.table.Tbl_News;

import java.util.ArrayList;
import java.util.Map;

/**
 * This class implements the data access methods for the News database table.
 *
 */

public class NewsDataHelper extends DataHelper {

    public NewsDataHelper( SQLiteDatabase db )
    {
        super( db );

        this.database = db;
    }

    /**
     * add a news item to the database
     * @param model the news item
     */
    public void addNews( NewsModel model )
    {
        database.insert( "news", null, model.getContentValues() );
    }

    /**
     * update a news item in the database
     * @param model the news item
     */
    public void updateNews( NewsModel model )
    {
        // Matches on _id alone. An id with no row updates nothing and raises no error.
        database.update( "news", model.getContentValues(), "_id=" + model.getId(), null );
    }

    /**
     * add or update a news item in the database
     * @param model the news item
     */
    public void insertOrUpdateNews( NewsModel model )
    {
        // Chooses by _id: an existing row is updated from the model, otherwise the model is
        // inserted. The check and the write are two separate statements.
        if( exists( "news", "_id", model.getId() + "" ) )
        {
            updateNews( model );
        }
        else
        {
            addNews( model );
        }
    }

    /**
     * delete a news item from the database
     * @param id the id of the news item
     */
    public void deleteNews( int id )
    {
        // delete the news item
        database.delete( "news", "_id = " + id, null );

        // delete the related categories
        this.deleteNewsCategories( id );
    }

    /**
     * Remove filters for a news item
     * @param id the id of the news item
     */
    public void deleteNewsFilters( int id )
    {
        final String qryStr =   "_id = " + id ;
        // delete query
        database.delete( "news_filters", qryStr, null);
    }

    /**
     * Add a news filter
     * @param id the id of the news item
     * @param filter the filter
     */
    public void addNewsFilter( int id, String filter )
    {
        ContentValues values = new ContentValues();
        values.put( "_id", id );
        values.put( "filter", filter );

        // insert query
        database.insert("news_filters", null, values);
    }

    /**
     * delete the categories of a news item
     * @param id the id of the news item
     */
    public void deleteNewsCategories( int id )
    {
        final String qryStr =   "_id = " + id ;
        // delete query
        database.delete( "news_cat", qryStr, null);
    }

    /**
     * add a category for a news item
     * @param id the id of the news item
     * @param category the category
     */
    public void addNewsCategories( int id, String category )
    {
        ContentValues values = new ContentValues();
        values.put( "_id", id );
        values.put( "cat", category );

        // insert query
        database.insert("news_cat", null, values);
    }

    /**
     * delete related articles for a news item
     * @param id the id of the news item
     */
    public void deleteNewsRelatedArticles( int id )
    {
       // artivle_news keeps the news id in related_id, so this clears by related_id rather than
       // _id.
       String qryStr = "related_id" + " = " + id;
        database.delete( "artivle_news" , qryStr, null);
    }

    /**
     * add a related story for a news item
     * @param id the id of the news item
     * @param articleId the related article id
     */
    public void addNewsRelatedArticles( int id , int articleId )
    {
        ContentValues values = new ContentValues();
        // Reversed from the other relation tables: the article id goes in _id and this news item's
        // id in related_id.
        values.put( "_id", articleId );
        values.put( "related_id", id );

        database.insert( "artivle_news", null, values);
    }

    /**
     * delete related news items for a news item
     * @param id the id of the news item
     */
    public void deleteNewsRelatedNews( int id )
    {
        final String qryStr =   "_id = " + id ;

        database.delete( "news_news", qryStr, null);
    }

    /**
     * add a related news item for a news item
     * @param id the id of this news item
     * @param relatedId the id of the related news item
     */
    public void addNewsRelatedNews( int  id, int relatedId )
    {
        ContentValues values = new ContentValues();
        // news_news points from _id, the item being shown, to related_id.
        // NewsQueryList.ALL_RELATED_NEWS reads it in that direction.
        values.put( "_id", id );
        values.put( "related_id", relatedId );

        database.insert( "news_news", null, values);
    }

    /**
     * delete related events items for a news item
     * @param id the id of the news item
     */
    public void deleteNewsRelatedEvents( int id )
    {
        final String qryStr =   "_id = " + id ;

        database.delete( "news_events", qryStr, null);
    }

    /**
     * add a related events item for a news item
     * @param id the id of this news item
     * @param relatedId the id of the relation
     */
    public void addNewsRelatedEvents( int  id, int relatedId )
    {
        ContentValues values = new ContentValues();
        values.put( "_id", id );
        values.put( "related_id", relatedId );

        database.insert( "news_events", null, values);
    }

    /**
     * delete related service items for a news item
     * @param id the id of the news item
     */
    public void deleteNewsRelatedServices( int id )
    {
        // Removes only links where this item is the news side. ServiceDataHelper clears the same
        // table by related_id.
        final String qryStr =   "_id = " + id ;

        database.delete( "news_services", qryStr, null);
    }

    /**
     * add a related service item for a news item
     * @param id the id of this news item
     * @param relatedId the id of the relation
     */
    public void addNewsRelatedServices( int  id, int relatedId )
    {
        ContentValues values = new ContentValues();
        values.put( "_id", id );
        // news_services is also written by ServiceDataHelper with the same layout: news id in _id,
        // service id in related_id.
        values.put( "related_id", relatedId );

        database.insert( "news_services", null, values);
    }

    /**
     * delete related directory items for a news item
     * @param id the id of the news item
     */
    public void deleteNewsRelatedDirectory( int id )
    {
        final String qryStr =   "_id = " + id ;

        database.delete( "news_directory" ,qryStr, null);
    }

    /**
     * add a related directory item for a news item
     * @param id the id of this news item
     * @param relatedId the id of the relation
     */
    public void addNewsRelatedDirectory( int  id, int relatedId )
    {
        ContentValues values = new ContentValues();
        values.put( "_id", id );
        values.put( "related_id", relatedId );

        database.insert( "news_directory", null, values);
    }

    /**
     * Get the number of news items in the database
     * @return the count
     */
    public int getNewsCount()
    {
        return this.getCount( "news" );
    }

    /**
     * Return all news items
     * @param cats list of categories for this customer
     * @param searchQry search string
     * @return a cursor over the matching news items
     */
    public Cursor getNewsCursor( ArrayList<String> cats, String searchQry )
    {
        // Copied so that the dates and search strings appended below leave the caller's list
        // unchanged. A null list throws here.
        ArrayList<String> searchKeys = new ArrayList<>( cats );

        // The IN (...) list needs as many ? as there are categories, because the categories are
        // bound first and in order. A single category needs only the one ?.
        String srchCategory = "?";
        if( searchKeys.size() > 1 )
            srchCategory = makePlaceholders( searchKeys.size() );

        Cursor cursor;
        String start_str = "";
        // There are four query shapes: search with categories, search only, categories only, or
        // neither. An empty search string counts as no search, and an empty category list drops
        // the category filter.
        if( searchQry != null && searchQry.length() > 0 )
        {
            // Wrapped in % so LIKE matches the text anywhere, e.g. "park" becomes "%park%".
            String srchStr = "%" + searchQry + "%";
            if( searchKeys.size() > 0 )
            {
                // DISTINCT is needed because the join yields one row per matching category, so an
                // item in two selected categories would otherwise be listed twice. A. qualifies
                // _id, which news_cat also has.
                start_str = "SELECT DISTINCT A." + NewsQueryList.FLD_LIST + "  FROM news as A LEFT JOIN news_cat as B ON A._id = B._id WHERE B.cat IN ("
                        + srchCategory + ") and A.enabled = 1 and A.publish_start <= ? and A.publish_end >= ? ";

                // Bind order must follow the ? order in the SQL: categories, the publish_start
                // date, the publish_end date, then title, brief and newsdate_str. Two categories
                // give 2 + 2 + 3 = 7 values.
                searchKeys.add( todaysDate );
                searchKeys.add( todaysDate );
                searchKeys.add( srchStr );
                searchKeys.add( srchStr );
                searchKeys.add( srchStr );
                String[] searchParms = new String[searchKeys.size()];
                searchKeys.toArray( searchParms );

                cursor = database.rawQuery( start_str + NewsQueryList.SRCH_CLAUSE + NewsQueryList.ORDER_BY, searchParms );
            }
            else
            {
                // ALL_NEWS_ITEMS takes the same two dates. SRCH_CLAUSE fits it because its column
                // names are unqualified.
                start_str = NewsQueryList.ALL_NEWS_ITEMS;
                cursor = database.rawQuery( start_str + NewsQueryList.SRCH_CLAUSE + NewsQueryList.ORDER_BY, new String[] { todaysDate, todaysDate, srchStr, srchStr, srchStr} );
            }
        }
        else if( searchKeys.size() > 0 )
        {
            start_str = "SELECT DISTINCT A." + NewsQueryList.FLD_LIST + "  FROM news as A LEFT JOIN news_cat as B ON A._id = B._id WHERE B.cat IN ("
                    + srchCategory + ") and A.enabled = 1 and A.publish_start <= ? and A.publish_end >= ? ";

            // Only the categories and the two dates are bound here, since SRCH_CLAUSE is not
            // appended.
            searchKeys.add( todaysDate );
            searchKeys.add( todaysDate );
            String[] searchParms = new String[searchKeys.size()];
            searchKeys.toArray( searchParms );

            cursor = database.rawQuery( start_str + NewsQueryList.ORDER_BY, searchParms );
        }
        else
        {
            // Only the enabled flag and the publish window filter the rows here.
            cursor = database.rawQuery( NewsQueryList.ALL_NEWS_ITEMS + NewsQueryList.ORDER_BY, new String[] { todaysDate, todaysDate } );
        }

        return cursor;
    }

    /**
     * extract a news item from the database
     * @param id the id of the item to extract
     * @return the news item
     */
    public NewsModel getNews( String id )
    {
        // Returned unchanged when no row has this id, so callers get an empty model, never null.
        NewsModel model = new NewsModel();

        // Limit "1": _id identifies a single row.
        Cursor cursor = database.query( "news", Tbl_News.allColumn(), "_id = ?", new String[] { String.valueOf( id ) }, null, null, "1" );

        if( cursor != null && cursor.getCount() > 0 )
        {
            cursor.moveToFirst();

            model = cursorToNews( cursor );
        }

        cursor.close();

        return model;
    }
    /**
     * Returns a list of all the news categories for the customer
     * @return the categories
     */
    public Map<String, String> getCategoryList()
    {
        return getCategoryListWithFilterValidation( NewsQueryList.AVAILABLE_CATEGORIES );
    }

    /**
     * Return a list of related news items
     * @param id the id of the news item
     * @return the list
     */
    public ArrayList<NewsModel> getRelatedNews( String id )
    {
        return getRelatedNews( id, NewsQueryList.ALL_RELATED_NEWS );
    }

    /**
     * Return a list of related events items
     * @param id the id of the item
     * @return the list
     */
    public ArrayList<EventModel> getRelatedEvents( String id )
    {
        return getRelatedEvents( id, NewsQueryList.ALL_RELATED_EVENTS );
    }

    /**
     * Return a list of related services items
     * @param id the id of the item
     * @return the list
     */
    public ArrayList<ServiceModel> getRelatedServices( String id )
    {
        return getRelatedServices( id, NewsQueryList.ALL_RELATED_SERVICES );
    }

    /**
     * Return a list of related directory items
     * @param id the id of the item
     * @return the list
     */
    public ArrayList<DirectoryModel> getRelatedDirectory( String id )
    {
        return getRelatedDirectory( id, NewsQueryList.ALL_RELATED_DIRECTORY );
    }
}
