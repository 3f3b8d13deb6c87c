/*
 * Defines the schema of the alerts table, which has four required text columns: id, msg, type and
 * date. It has the same create, drop-and-recreate upgrade and column-list methods as the other
 * tables.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Alerts {
	public static final String TABLE_NAME = "alerts";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "("
			+ Tbl_Alerts.COLUMN_ID + " text not null, "
			+ Tbl_Alerts.COLUMN_MESSAGE + " text not null, "
			+ Tbl_Alerts.COLUMN_TYPE + " text not null, "
			+ Tbl_Alerts.COLUMN_DATE + " text not null"
			+ ");";

	// Columns
	public static final String COLUMN_ID = "id";
	/**
	 * DATABASE_CREATE uses these names above their declarations. Qualifying them with the class
	 * name makes that legal, and because they are compile-time constants their values, not null,
	 * go into the statement.
	 */
	public static final String COLUMN_MESSAGE = "msg";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_DATE = "date";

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
		// Listed in the same order as the create statement, so id is at index 0 and date at index
		// 3.
		return new String[] { COLUMN_ID, COLUMN_MESSAGE, COLUMN_TYPE, COLUMN_DATE };
	}
}
