/*
 * Defines app_new_data, where each row pairs a module with a key. A table-level unique constraint
 * lets each pair appear only once.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_App_New_Data {
    public static final String TABLE_NAME = "app_new_data";

    public static final String COLUMN_MODULE = "module";
    /**
     * This column and module form the unique pair. Inserting ("news", "x") twice fails on the
     * second insert with a constraint violation, while ("news", "y") is accepted.
     */
    public static final String COLUMN_KEY = "key";

    // Database creation SQL statement: one row per module and category with new items
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_MODULE + " text not null, "
            + COLUMN_KEY + " text not null, unique(" + COLUMN_MODULE + ", " + COLUMN_KEY + "));";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public static String[] allColumn() {
        return new String[]{Tbl_App_New_Data.COLUMN_MODULE, Tbl_App_New_Data.COLUMN_KEY};

    }
}
