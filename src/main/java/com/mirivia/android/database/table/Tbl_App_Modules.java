/*
 * Defines app_modules, a one-column table of required module names. It has no key or uniqueness
 * constraint, so the same name can be stored twice.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_App_Modules {
    public static final String TABLE_NAME = "app_modules";

    public static final String COLUMN_MODULE = "module";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_MODULE + " text not null);";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every upgrade drops the table with its rows and recreates it empty; the version numbers
        // are ignored.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static String[] allColumn() {
        return new String[]{Tbl_App_Modules.COLUMN_MODULE};

    }
}
