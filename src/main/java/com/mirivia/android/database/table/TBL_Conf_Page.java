/*
 * Defines the SQLite schema of the confPage table, one row per configured page holding its
 * colours, background image, module and page type. Every column is required; two are integers and
 * the rest are text. onCreate runs the create statement, onUpgrade drops the table and calls
 * onCreate again, and allColumn lists every column for queries.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class TBL_Conf_Page {
    // Database table
    public static final String TABLE_NAME = "confPage";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LINK_CELL_ID = "link_cell_id";
    public static final String COLUMN_FGCOLOR = "fgColor";
    public static final String COLUMN_BGCOLOR = "bgColor";
    public static final String COLUMN_BGIMAGE = "bgImage";
    public static final String COLUMN_IS_PATTERN_IMG = "isPatternImg";
    public static final String COLUMN_MODULE = "module";
    public static final String COLUMN_MODULE_KEY = "module_key";
    public static final String COLUMN_PAGE_TYPE = "page_type";

    /**
     * Declaring _id as integer primary key makes it the SQLite rowid, so an insert that leaves it
     * out gets the next id assigned.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key, "
            + COLUMN_LINK_CELL_ID + " integer not null, "
            + COLUMN_FGCOLOR + " text not null, "
            + COLUMN_BGCOLOR + " text not null, "
            + COLUMN_BGIMAGE + " text not null, "
            + COLUMN_IS_PATTERN_IMG + " text not null, "
            + COLUMN_MODULE + " text not null, "
            + COLUMN_MODULE_KEY + " text not null, "
            + COLUMN_PAGE_TYPE + " text not null);";

    // Database creation SQL statement
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        // oldVersion and newVersion are not consulted, so any upgrade discards every stored row
        // and rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static String[] allColumn(){
        // The columns are listed in create order, so a cursor over this projection has _id at
        // index 0 and page_type at index 8.
        return new String[] { COLUMN_ID, COLUMN_LINK_CELL_ID,
                COLUMN_FGCOLOR, COLUMN_BGCOLOR, COLUMN_BGIMAGE, COLUMN_IS_PATTERN_IMG,
                COLUMN_MODULE, COLUMN_MODULE_KEY, COLUMN_PAGE_TYPE };
    }
}
