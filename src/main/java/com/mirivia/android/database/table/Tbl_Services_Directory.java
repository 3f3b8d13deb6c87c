/*
 * Declares the services_directory table, which links an integer _id to an integer related_id.
 * Static helpers create it, drop and rebuild it empty on upgrade, and list its two columns.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Services_Directory {

    public static final String TABLE_NAME = "services_directory";

    public static final String COLUMN_ID = "_id";
    /**
     * Neither column is a key or unique, so the same pair can be stored more than once.
     */
    public static final String COLUMN_RELATED_ID = "related_id";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer not null, " + COLUMN_RELATED_ID + " integer not null);";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static String[] allColumn() {
        return new String[]{Tbl_Services_Directory.COLUMN_ID, Tbl_Services_Directory.COLUMN_RELATED_ID};
    }
}
