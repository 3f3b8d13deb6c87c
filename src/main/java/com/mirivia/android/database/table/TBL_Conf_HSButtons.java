/*
 * Defines the confHSButtons SQLite table: its name, column names, create statement, and the column
 * list for queries. onCreate runs the create statement, and onUpgrade drops the table and creates
 * it again, so the stored rows are lost on every upgrade.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class TBL_Conf_HSButtons {
    // Database table
    public static final String TABLE_NAME = "confHSButtons";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LINK_CELL_ID = "link_cell_id";
    public static final String COLUMN_SORT_ORDER = "sort_order";
    public static final String COLUMN_SEC_TYPE = "sec_type";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_IMGURL = "img_url";
    public static final String COLUMN_DESC = "description";
    public static final String COLUMN_MODULE = "module";
    public static final String COLUMN_MODULE_KEY = "module_key";
    public static final String COLUMN_KEY_TYPE = "key_type";
    public static final String COLUMN_ON_HOMESCREEN = "on_homescreen";

    /**
     * _id is an integer primary key, so SQLite uses it as the rowid and rejects duplicates; every
     * other column is not null, so an insert must supply each one or it fails. link_cell_id,
     * sort_order and sec_type are integers, the rest text.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key, "
            + COLUMN_LINK_CELL_ID + " integer not null, "
            + COLUMN_SORT_ORDER + " integer not null, "
            + COLUMN_SEC_TYPE + " integer not null, "
            + COLUMN_TITLE + " text not null, "
            + COLUMN_IMGURL + " text not null, "
            + COLUMN_DESC + " text not null, "
            + COLUMN_MODULE + " text not null, "
            + COLUMN_MODULE_KEY + " text not null, "
            + COLUMN_KEY_TYPE + " text not null, "
            + COLUMN_ON_HOMESCREEN + " text not null);";

    // Database creation SQL statement
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        // Version numbers are ignored; IF EXISTS lets the drop run even when the table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static String[] allColumn(){
        // Same column order as the create statement; each call returns a new array.
        return new String[] { COLUMN_ID, COLUMN_LINK_CELL_ID,
                COLUMN_SORT_ORDER, COLUMN_SEC_TYPE, COLUMN_TITLE, COLUMN_IMGURL,
                COLUMN_DESC, COLUMN_MODULE, COLUMN_MODULE_KEY, COLUMN_KEY_TYPE,
                COLUMN_ON_HOMESCREEN };
    }
}
