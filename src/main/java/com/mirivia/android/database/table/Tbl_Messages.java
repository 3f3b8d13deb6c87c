/*
 * Defines the messages table, where each row holds an integer id, title, message text, related_to
 * and related_id values, a message date in two columns, publish start and end, a link, an enabled
 * integer and has_updates text. The class extends nothing and declares its own COLUMN_ENABLED and
 * COLUMN_UPDATED. onCreate runs the create statement, onUpgrade drops and rebuilds the table, and
 * allColumn lists its columns.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Messages {
	public static final String TABLE_NAME = "messages";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "("
			+ Tbl_Messages.COLUMN_ID + " integer primary key, "
			+ Tbl_Messages.COLUMN_TITLE + " text not null, "
			+ Tbl_Messages.COLUMN_MESSAGE + " text not null, "
			+ Tbl_Messages.COLUMN_RELATED_TO + " text not null, "
			+ Tbl_Messages.COLUMN_RELATED_ID + " text not null, "
			+ Tbl_Messages.COLUMN_MSG_DATE + " text not null, "
			+ Tbl_Messages.COLUMN_MSG_DATE_STR + " text not null, "
			+ Tbl_Messages.COLUMN_PUB_START + " text not null, "
			+ Tbl_Messages.COLUMN_PUB_END + " text not null, "
			+ Tbl_Messages.COLUMN_LINK + " text not null, "
			+ Tbl_Messages.COLUMN_ENABLED + " integer not null, "
			+ Tbl_Messages.COLUMN_UPDATED + " text not null "
			+ ")";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MESSAGE = "msg";
	public static final String COLUMN_RELATED_TO = "related_to";
	public static final String COLUMN_RELATED_ID = "related_id";
	public static final String COLUMN_MSG_DATE = "msg_date";
	public static final String COLUMN_MSG_DATE_STR = "msg_date_str";
	public static final String COLUMN_PUB_START = "publish_start";
	public static final String COLUMN_PUB_END = "publish_end";
	public static final String COLUMN_LINK = "link";
	public static final String COLUMN_ENABLED = "enabled";
    public static final String COLUMN_UPDATED = "has_updates";

	// creation
    public static void onCreate(SQLiteDatabase database) {
    	// _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id; every other column is NOT
    	// NULL with no default, so inserts must fill all of them. related_id is text here, unlike
    	// the integer related_id of the link tables.
    	database.execSQL(DATABASE_CREATE);	
    }

    // upgrade
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// The table and every message in it are dropped on any upgrade, then recreated empty by
    	// onCreate.
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Lists all twelve columns, but with enabled second instead of near the end as in the table,
     * so positional cursor reads must follow this array: for example, index 2 is title.
     */
    public static String[] allColumn(){
        return new String[] { COLUMN_ID, COLUMN_ENABLED, COLUMN_TITLE, COLUMN_MESSAGE, COLUMN_RELATED_TO,
                          COLUMN_RELATED_ID, COLUMN_MSG_DATE, COLUMN_MSG_DATE_STR, COLUMN_PUB_START,
                          COLUMN_PUB_END, COLUMN_LINK, COLUMN_UPDATED};
    }
}
