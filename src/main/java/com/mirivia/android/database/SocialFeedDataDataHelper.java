package com.mirivia.android.database;

import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.SocialFeedDataModel;

/**
 * This class implements the data access methods for the Social Feed Data database table.
 *
 */

public class SocialFeedDataDataHelper extends DataHelper {


    public SocialFeedDataDataHelper( SQLiteDatabase db )
    {
        super( db );

        this.database = db;
    }

    /**
     * Add a social media item to the data base
     * @param model the social media item
     */
    public void addFeedData( SocialFeedDataModel model )
    {
        database.insert( "social_feed_data", null, model.getContentValues() );
    }

    /**
     * Update a social media item in the database
     * @param model the social media item
     */
    public void updateFeedData( SocialFeedDataModel model )
    {
        // Rows are keyed by msg_id, not _id. The id is bound as its text form.
        database.update( "social_feed_data", model.getContentValues(), "msg_id=?", new String[] { "" + model.getMsgId() } );
    }

    /**
     * add or update a social media item
     * @param model the social media item
     */
    public void insertOrUpdateFeedData( SocialFeedDataModel model )
    {
        // Uses the same text form of msg_id as updateFeedData, so the check and the update target
        // the same row.
        if( exists( "social_feed_data", "msg_id", model.getMsgId() + "" ) )
        {
            updateFeedData( model );
        }
        else
        {
            addFeedData( model );
        }
    }

    /**
     * delete a social media item
     * @param id the id of the social media item
     */
    public void deleteFeedData( String id )
    {
        // delete query
        database.delete( "social_feed_data", "msg_id = ?", new String[] { String.valueOf( id ) } );
    }


    /**
     * Get the number of social media items
     * @return the count
     */
    public int getFeedDataCount()
    {
        return this.getCount( "social_feed_data" );
    }

}
