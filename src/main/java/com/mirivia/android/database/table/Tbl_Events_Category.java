/*
 * Defines the table that links an integer _id to a category string, adds an index on _id so
 * lookups by id need not scan every row, and creates or rebuilds both.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Events_Category {
	public static final String TABLE_NAME = "events_cat";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "("
				+ Tbl_Events_Category.COLUMN_ID + " integer not null, "
				+ Tbl_Events_Category.COLUMN_CATEGORY + " text not null);"
				+ "CREATE INDEX "+ TABLE_NAME + "_idx ON " + TABLE_NAME + "(" + Tbl_Events_Category.COLUMN_ID + ");";
	

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CATEGORY = "cat";

	// creation
    public static void onCreate(SQLiteDatabase database) {
    // DATABASE_CREATE holds two statements and execSQL runs one per call, so it is split on
    // semicolons into the CREATE TABLE and then the CREATE INDEX; the empty piece after the last
    // semicolon is dropped by split. Dropping the table on upgrade also removes its index, so the
    // index name is free again.
    for (String statement : DATABASE_CREATE.split(";"))
        database.execSQL(statement);
    }

    // upgrade
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static String[] allColumn(){
    return new String[] { COLUMN_ID, COLUMN_CATEGORY };
    }
}
