/*
 * Declares the update_tracker table of module names and last-updated text values. Static helpers
 * create it, rebuild it empty on upgrade, and list its two columns.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Update_Tracker {
    public static final String TABLE_NAME = "update_tracker";

    /**
     * Not a key or unique, so each insert for a module adds a row rather than replacing the old
     * one.
     */
    public static final String COLUMN_MODULE = "module";
    public static final String COLUMN_LAST_UPDATED = "last_updated";


    public static void onCreate(SQLiteDatabase database) {
        // Database creation SQL statement
        database.execSQL("create table " + TABLE_NAME + "(" + COLUMN_MODULE + " text not null, " + COLUMN_LAST_UPDATED + " text not null);");

    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static String[] allColumn() {
        return new String[]{Tbl_Update_Tracker.COLUMN_MODULE, Tbl_Update_Tracker.COLUMN_LAST_UPDATED};
    }
}
