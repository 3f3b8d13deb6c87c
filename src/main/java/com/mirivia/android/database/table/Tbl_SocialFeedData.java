/*
 * Declares the social_feed_data table, holding one row per message keyed by msg_id. Static helpers
 * create it, drop and rebuild it empty on upgrade, and list its columns.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_SocialFeedData {
    public static final String TABLE_NAME = "social_feed_data";

    public static final String COLUMN_FEED_ID = "feed_id";
    public static final String COLUMN_FEED_TYPE = "feed_type";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_LINK = "feed_link";
    public static final String COLUMN_CREATED_ON = "created_on";
    public static final String COLUMN_TYPE = "post_type";
    /**
     * Text primary key, so each msg_id appears once; inserting an existing id fails unless the
     * insert uses a replace conflict policy.
     */
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_IMG_URL = "img_url";
    /**
     * The column name is has_updates and, like every other column here, it is text rather than a
     * boolean or integer.
     */
    public static final String COLUMN_UPDATED = "has_updates";


    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_MSG_ID + " TEXT primary key, " + COLUMN_FEED_TYPE + " text not null, " +
            COLUMN_DESC + " text not null," + COLUMN_LINK + " text not null," + COLUMN_CREATED_ON + " text not null," +
            COLUMN_TYPE + " text not null," + COLUMN_FEED_ID + " text not null," + COLUMN_IMG_URL + " text not null, " + COLUMN_UPDATED + " text not null);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * The order differs from the table: here feed_id is at index 0 and msg_id at index 6, while in
     * the table msg_id is the first column.
     */
    public static String[] allColumn() {
        return new String[]{Tbl_SocialFeedData.COLUMN_FEED_ID, Tbl_SocialFeedData.COLUMN_FEED_TYPE, Tbl_SocialFeedData.COLUMN_DESC, Tbl_SocialFeedData.COLUMN_LINK,
                Tbl_SocialFeedData.COLUMN_CREATED_ON, Tbl_SocialFeedData.COLUMN_TYPE, Tbl_SocialFeedData.COLUMN_MSG_ID,
                Tbl_SocialFeedData.COLUMN_IMG_URL, Tbl_SocialFeedData.COLUMN_UPDATED};
    }
}
