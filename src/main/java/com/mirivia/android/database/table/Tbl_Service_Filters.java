/*
 * Declares the service_filters table, an integer _id paired with a text filter. Static helpers
 * create the table, drop and rebuild it empty on any upgrade, and list its columns.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Service_Filters {
    public static final String TABLE_NAME = "service_filters";

    /**
     * Not a key and not unique, so one id may hold several filter rows.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILTER = "filter";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer not null, " + COLUMN_FILTER + " text not null);";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static String[] allColumn() {
        return new String[]{Tbl_Service_Filters.COLUMN_ID, Tbl_Service_Filters.COLUMN_FILTER};
    }
}
