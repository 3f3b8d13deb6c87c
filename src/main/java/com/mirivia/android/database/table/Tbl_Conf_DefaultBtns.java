/*
 * Defines the schema for a table of default button settings, with static helpers to create it,
 * rebuild it on upgrade and list its columns. Unlike several other tables in this package it does
 * not extend Tbl_BaseTable and declares its own _id.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Conf_DefaultBtns {
    // Database table
    public static final String TABLE_NAME = "confDefaultButtons";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MODULE = "module";
    public static final String COLUMN_TARGET = "target";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_IMGURL = "img_url";
    /**
     * Stored as an integer, unlike the other non-id columns, which are text.
     */
    public static final String COLUMN_LINK_CELL_ID  = "cell_id";

    /**
     * All five data columns are NOT NULL, so each insert must supply module, target, desc, img_url
     * and cell_id.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key, " + COLUMN_MODULE
            + " text not null, " + COLUMN_TARGET + " text not null,"
            + COLUMN_DESC + " text not null, "
            + COLUMN_IMGURL + " text not null,"
            + COLUMN_LINK_CELL_ID + " integer not null);";

    // Database creation SQL statement
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        // The table and all its rows are dropped and recreated empty. The version numbers are
        // ignored.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static String[] allColumn(){
        // The projection order differs from the table order: img_url comes before desc here.
        // Cursor indices follow this array.
        return new String[] { COLUMN_ID, COLUMN_MODULE,
                COLUMN_TARGET, COLUMN_IMGURL, COLUMN_DESC,
                COLUMN_LINK_CELL_ID };
    }
}
