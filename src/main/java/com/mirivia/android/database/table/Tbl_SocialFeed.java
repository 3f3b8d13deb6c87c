/*
 * Declares the social_feed table: one row per feed with its title, default URL, type, subtype,
 * item limit and image URL. Static helpers create it, rebuild it on upgrade and list its columns.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database table declaration
 */
public class Tbl_SocialFeed {


    public static final String TABLE_NAME = "social_feed";

    /**
     * Integer primary key, so each feed id is unique and a second insert with the same id fails.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DEFAULT_URL = "default_url";
    public static final String COLUMN_FEED_TYPE = "feed_type";
    public static final String COLUMN_FEED_SUB_TYPE = "feed_sub_type";
    public static final String COLUMN_MAX_COUNT = "max_count";
    /**
     * The constant's value is feed_img_url, so raw SQL must name that column rather than img_url.
     */
    public static final String COLUMN_IMG_URL = "feed_img_url";


    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key, " + COLUMN_TITLE + " text not null, " +
            COLUMN_DEFAULT_URL + " text not null," + COLUMN_FEED_TYPE + " text not null," + COLUMN_FEED_SUB_TYPE + " text not null," +
            COLUMN_MAX_COUNT + " integer not null," + COLUMN_IMG_URL + " text not null" + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Same order as the create statement, so cursor index 5 is max_count, the only integer column
     * besides _id.
     */
    public static String[] allColumn() {
        return new String[]{Tbl_SocialFeed.COLUMN_ID, Tbl_SocialFeed.COLUMN_TITLE, Tbl_SocialFeed.COLUMN_DEFAULT_URL, Tbl_SocialFeed.COLUMN_FEED_TYPE,
                Tbl_SocialFeed.COLUMN_FEED_SUB_TYPE, Tbl_SocialFeed.COLUMN_MAX_COUNT, Tbl_SocialFeed.COLUMN_IMG_URL};
    }
}
