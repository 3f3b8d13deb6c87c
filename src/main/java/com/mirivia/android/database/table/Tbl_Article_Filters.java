/*
 * Defines article_filters, which pairs a required integer _id with a required filter text. Here
 * _id is a plain not-null integer, not a primary key, so several rows may share one id.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Article_Filters {
    public static final String TABLE_NAME = "article_filters";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + Tbl_Article_Filters.COLUMN_ID + " integer not null, "
            + Tbl_Article_Filters.COLUMN_FILTER + " text not null);";

    // Columns
    public static final String COLUMN_ID = "_id";
    /**
     * Like COLUMN_ID, this is declared below DATABASE_CREATE. The statement can still use it
     * because the reference is class-qualified and the value is a compile-time constant.
     */
    public static final String COLUMN_FILTER = "filter";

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
        return new String[] { COLUMN_ID, COLUMN_FILTER };
    }
}
