package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.table.Tbl_Services;

import java.util.ArrayList;
import java.util.Map;

/**
 * This class implements the data access methods for the Service database table.
 *
 */

public class ServiceDataHelper extends DataHelper  {

    public ServiceDataHelper( SQLiteDatabase db )
    {
        super( db );

        this.database = db;
    }

    /**
     * add a service item to the database
     * @param model the service item
     */
    public void addService( ServiceModel model )
    {
        database.insert( "services", null, model.getContentValues() );
    }

    /**
     * update a service in the database
     * @param model the service
     */
    public void updateService( ServiceModel model )
    {
        // Matches on _id alone. An id with no row updates nothing and raises no error.
        database.update( "services", model.getContentValues(), "_id=" + model.getId(), null );
    }

    /**
     * add or update a service in the database
     * @param model the service
     */
    public void insertOrUpdateService( ServiceModel model )
    {
        // Chooses by _id: an existing row is updated from the model, otherwise the model is
        // inserted.
        if( exists( "services", "_id", model.getId() + "" ) )
        {
            updateService( model );
        }
        else
        {
            addService( model );
        }
    }

    /**
     * delete a service from the database
     * @param id the id of the service
     */
    public void deleteService( int id )
    {
        // delete the service
        database.delete("services", "_id = " + id, null);

        // delete the related categories
       this.deleteServiceCategories( id );
    }


    /**
     * delete the filters for a service
     * @param id the id of the service
     */
    public void deleteServiceFilters( int id )
    {
        String qryStr = "_id" + " = " + id;
        database.delete("service_filters", qryStr, null);
    }

    /**
     * add a filter for a service
     * @param id the id of the service
     * @param filter the filter
     */
    public void addServiceFilter( int id , String filter )
    {
        ContentValues values = new ContentValues();
        values.put( "_id", id );
        values.put( "filter", filter );

        database.insert( "service_filters", null, values);
    }

    /**
     * delete a categories for a service
     * @param id the id of the service
     */
    public void deleteServiceCategories( int id )
    {
        final String qryStr =   "_id = " + id ;
        // delete query
        database.delete("services_cat", qryStr, null);
    }

    /**
     * add a category for a service
     * @param id the id of the service
     * @param category the category
     */
    public void addServiceCategories( int id, String category )
    {
        ContentValues values = new ContentValues();
        values.put( "_id", id );
        values.put( "cat", category );

        // insert query
        database.insert("services_cat", null, values);
    }

    /**
     * delete a related article for a service item
     * @param id the id of the service item
     */
    public void deleteServiceRelatedArticle( int id )
    {
        // article_services keeps the service id in related_id, so this clears by related_id rather
        // than _id.
        String qryStr = "related_id" + " = " + id;
        database.delete("article_services", qryStr, null);
    }

    /**
     * add a related article for a service item
     * @param articleId the id of the related article
     * @param id the id of the service item
     */
    public void addServiceRelatedArticles( int id, int articleId )
    {
        ContentValues values = new ContentValues();
        // Reversed: the article id goes in _id and this service's id in related_id.
        values.put( "_id", articleId );
        values.put( "related_id", id );

        database.insert( "article_services", null, values);
    }

    /**
     * delete related news for a service item
     * @param id the id of the service item
     */
    public void deleteServicesRelatedNews( int id )
    {
        // news_services is shared with NewsDataHelper. Here the service is the related_id side, so
        // only links to this service are removed.
        final String qryStr =   "related_id = " + id ;

        database.delete( "news_services", qryStr, null);
    }

    /**
     * add a related news for a service item
     * @param newsId the id of the related news item
     * @param id the id of the service item
     */
    public void addServicesRelatedNews( int id, int newsId )
    {
        ContentValues values = new ContentValues();
        // Same layout NewsDataHelper writes. Swapping the two ids would hide the link from the
        // related-news query here and from the related-services query on the news side.
        values.put( "_id", newsId );
        values.put( "related_id", id );

        database.insert( "news_services", null, values);
    }

    /**
     * delete related events for a service item
     * @param id the id of the service item
     */
    public void deleteServicesRelatedEvents( int id )
    {
        final String qryStr =   "related_id = " + id ;

        database.delete( "events_services", qryStr, null);
    }

    /**
     * add a relatedEvent for a service item
     * @param eventId the id of the related event
     * @param id the id of the service item
     */
    public void addServicesRelatedEvents( int id, int eventId )
    {
        ContentValues values = new ContentValues();
        // events_services stores the event in _id and the service in related_id, which is how
        // ServicesQueryList.ALL_RELATED_EVENTS reads it.
        values.put( "_id", eventId );
        values.put( "related_id", id );

        database.insert( "events_services", null, values);
    }

    /**
     * delete related services for a service
     * @param serviceId the id of the service
     */
    public void deleteServicesRelatedServices( int serviceId )
    {
        final String qryStr =   "_id = " + serviceId ;

        database.delete( "services_services", qryStr, null);
    }

    /**
     * add a related service for a service
     * @param serviceId the id of the base service
     * @param id the related service id
     */
    public void addServicesRelatedServices( int  serviceId, int id )
    {
        ContentValues values = new ContentValues();
        // _id holds the base service and related_id the linked one. The matching delete clears by
        // the base service.
        values.put( "_id", serviceId );
        values.put( "related_id", id );

        database.insert( "services_services", null, values);
    }

    /**
     * delete related directory for service
     * @param id the id of the base service
     */
    public void deleteServicesRelatedDirectory( int id )
    {
        final String qryStr =   "_id = " + id ;

        database.delete( "services_directory", qryStr, null);
    }

    /**
     * add a related directory for a service
     * @param serviceId the id of the base service
     * @param id the related directory id
     */
    public void addServicesRelatedDirectory( int  serviceId, int id )
    {
        ContentValues values = new ContentValues();
        values.put( "_id", serviceId );
        values.put( "related_id", id );

        database.insert( "services_directory", null, values);
    }


    /**
     * Get the number of services in the databse
     * @return the count
     */
    public int getServicesCount()
    {
        return this.getCount( "services" );
    }

    /**
     * Return a list of all services
     * @param cats list of categories
     * @param sortOrder the sort order
     * @param searchQry search string
     * @return the list
     */
    public Cursor getAllServices( ArrayList<String> cats, String sortOrder, String searchQry )
    {
        // Copied so that the appended dates and search strings leave the caller's list unchanged.
        // A null list throws here.
        ArrayList<String> searchKeys = new ArrayList<>( cats );

        Cursor cursor;
        String start_str;

        // The IN (...) list needs as many ? as there are categories, because the categories are
        // bound first and in order.
        String srchCategory = "?";
        if( searchKeys.size() > 1 )
            srchCategory = makePlaceholders( searchKeys.size() );

        // Built before the search test because both category branches share it. DISTINCT removes
        // the duplicate rows the join yields for an item in several selected categories.
        start_str =   "SELECT DISTINCT A." + ServicesQueryList.FLD_LIST + "  FROM services as A LEFT JOIN services_cat as B ON A._id = B._id WHERE B.cat  IN ("
                + srchCategory + ")  AND A.enabled = 1 and A.publish_start <= ? and A.publish_end >= ? " ;
        // Only "0" selects descending sort_order. Any other value keeps ascending, and a null
        // sortOrder throws.
        String   orderBy = ServicesQueryList.ORDER_BY_ASC ;

        if( sortOrder.equals("0") )
        {
            orderBy = ServicesQueryList.ORDER_BY_DESC ;
        }

        // An empty search string counts as no search, and an empty category list drops the
        // category filter.
        if( searchQry != null && searchQry.length() > 0 )
        {
            // Wrapped as %query% so LIKE matches anywhere in title, address or distance.
            String srchStr = "%" + searchQry + "%";
            if( searchKeys.size() > 0 )
            {
                // Bind order follows the SQL: categories, the two publish dates, then three copies
                // of the pattern. Three categories give 3 + 2 + 3 = 8 values.
                searchKeys.add( todaysDate );
                searchKeys.add( todaysDate );
                searchKeys.add( srchStr );
                searchKeys.add( srchStr );
                searchKeys.add( srchStr );
                String[] searchParms = new String[searchKeys.size()];
                searchKeys.toArray( searchParms );

                cursor = database.rawQuery(start_str + ServicesQueryList.SRCH_CLAUSE + orderBy, searchParms );
            }
            else
            {
                // ALL_SERVICE_ITEMS uses unqualified columns and ends in a condition, so
                // SRCH_CLAUSE and the order clause can be appended.
                start_str = ServicesQueryList.ALL_SERVICE_ITEMS;
                cursor = database.rawQuery(start_str + ServicesQueryList.SRCH_CLAUSE + orderBy, new String[] { todaysDate, todaysDate, srchStr, srchStr, srchStr} );
            }
        }
        else if( searchKeys.size() > 0 )
        {
            // Only the categories and the two dates are bound here, since SRCH_CLAUSE is not
            // appended.
            searchKeys.add( todaysDate );
            searchKeys.add( todaysDate );
            String[] searchParms = new String[searchKeys.size()];
            searchKeys.toArray( searchParms );

            cursor = database.rawQuery(start_str + orderBy, searchParms );
        }
        else
        {
            cursor = database.rawQuery(ServicesQueryList.ALL_SERVICE_ITEMS + orderBy, new String[] {todaysDate, todaysDate} );
        }

        return cursor;
    }

    /**
     * Return service item from database
     * @param id the id of this service item
     * @return the service
     */
    public ServiceModel getService( String id )
    {
        // Returned unchanged when no row has this id, so callers get an empty model, never null.
        ServiceModel model = new ServiceModel();

        Cursor cursor = database.query( "services", Tbl_Services.allColumn(),
                "_id = ?",  new String[] { String.valueOf( id ) }, null, null, "1" );

        if( cursor != null && cursor.getCount() > 0 ) {
            cursor.moveToFirst();

            model = cursorToService( cursor );
        }
        cursor.close();

        return model;
    }

    /**
     * return a list of all categories
     * @return the list
     */
    public Map<String,String> getCategoryList()
    {
        return getCategoryListWithFilterValidation( ServicesQueryList.AVAILABLE_CATEGORIES );
    }

    /**
     * Return a list of related news items
     * @param id the id of the base news item
     * @return the list
     */
    public ArrayList<NewsModel> getRelatedNews( String id )
    {
        return getRelatedNews( id, ServicesQueryList.ALL_RELATED_NEWS );
    }

    /**
     * Return a list of related events
     * @param id the id of the base event item
     * @return the list
     */
    public ArrayList<EventModel> getRelatedEvents( String id )
    {
        return getRelatedEvents( id, ServicesQueryList.ALL_RELATED_EVENTS );
    }

    /**
     * Return a list of related services
     * @param id the id of the base service item
     * @return the list
     */
    public ArrayList<ServiceModel> getRelatedServices( String id )
    {
        return getRelatedServices( id, ServicesQueryList.ALL_RELATED_SERVICES );
    }

    /**
     * Return a list of related directory items
     * @param id the id of the base service item
     * @return the list
     */
    public ArrayList<DirectoryModel> getRelatedDirectory( String id )
    {
        return getRelatedDirectory( id, ServicesQueryList.ALL_RELATED_DIRECTORY );
    }

}
