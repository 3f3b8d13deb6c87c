/*
 * Defines a table of filter entries, each an integer flag with a text key and key type, and
 * creates or rebuilds it. Unlike the link tables it has no _id column and no key, so rows are told
 * apart only by their contents and duplicates are accepted.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Filters {
    public static final String TABLE_NAME = "filters";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + Tbl_Filters.COLUMN_FLAG + " INTEGER not null, "
            + Tbl_Filters.COLUMN_KEY + " text not null, "
            + Tbl_Filters.COLUMN_KEY_TYPE + " text not null"
            + ");";

    /**
     * flag is declared INTEGER while key and key_type are text; all three are NOT NULL, so every
     * insert must supply them.
     */
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_KEY_TYPE = "key_type";

    // creation
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    // upgrade
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static String[] allColumn(){
        return new String[] { COLUMN_FLAG, COLUMN_KEY, COLUMN_KEY_TYPE };
    }
}
