/*
 * Defines the confHSButtons_groups SQLite table, which pairs an _id with a group_id, and creates,
 * rebuilds and lists its columns the same way TBL_Conf_HSButtons does.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class TBL_Conf_HSButtons_Groups {
    // Database table
    public static final String TABLE_NAME = "confHSButtons_groups";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_GROUP_ID = "group_id";

    /**
     * No primary key or unique constraint, so the same pair may be stored more than once; both
     * columns are not null.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer not null, "
            + COLUMN_GROUP_ID + " integer not null);";

    // Database creation SQL statement
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        // Drops the table on every upgrade regardless of version, losing its rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static String[] allColumn(){
        return new String[] { COLUMN_ID, COLUMN_GROUP_ID };
    }
}
