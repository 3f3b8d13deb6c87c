/*
 * Declares the services_cat table, which maps an integer _id to text categories, plus an index on
 * _id. Static helpers create it, drop and rebuild it on upgrade, and list its columns.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Services_Category {
    public static final String TABLE_NAME = "services_cat";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CATEGORY = "cat";

    // Database creation SQL statement

    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer not null, " + COLUMN_CATEGORY + " text not null);" +
            "CREATE INDEX service_cat_idx ON " + TABLE_NAME + "(" + COLUMN_ID + ");";

    /**
     * execSQL runs one statement, so the two-statement string is split on ";". split drops the
     * trailing empty piece, leaving exactly the create table and create index statements.
     */
    public static void onCreate(SQLiteDatabase database) {
        for (String statement : DATABASE_CREATE.split(";"))
            database.execSQL(statement);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static String[] allColumn() {
        return new String[]{Tbl_Services_Category.COLUMN_ID, Tbl_Services_Category.COLUMN_CATEGORY};
    }
}
