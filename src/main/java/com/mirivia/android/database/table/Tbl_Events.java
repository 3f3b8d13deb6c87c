/*
 * Holds the schema of the events table: its column names, the CREATE TABLE text built from them,
 * and methods to create it, rebuild it on upgrade and list its columns for queries. Column names
 * shared with other content tables, such as COLUMN_ID, COLUMN_ENABLED, COLUMN_UPDATED,
 * COLUMN_DISABLE_POPUP and the COLUMN_LBL_ names, come from Tbl_BaseTable, while the
 * event-specific names are declared here. onCreate runs the stored statement, onUpgrade drops the
 * table and calls onCreate, and allColumn returns the projection.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Every member is static; the shared column constants used through this class, COLUMN_ID among
 * them, are inherited from Tbl_BaseTable.
 */
public class Tbl_Events extends Tbl_BaseTable {
	public static final String TABLE_NAME = "events";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "("
			+ Tbl_Events.COLUMN_ID + " integer primary key, "
			+ Tbl_Events.COLUMN_TITLE + " text not null, "
			+ Tbl_Events.COLUMN_PRIORITY + " text not null,"            
			+ Tbl_Events.COLUMN_ALLDAY + " text not null,"
            + Tbl_Events.COLUMN_NO_END_TIME + " text not null,"
			+ Tbl_Events.COLUMN_BRIEF + " text not null,"
			+ Tbl_Events.COLUMN_DESCRIPTION + " text not null,"
		    + Tbl_Events.COLUMN_DATETIME_START + " text not null, "
            + Tbl_Events.COLUMN_PHONE + " text not null, "
            + Tbl_Events.COLUMN_MOBILE + " text not null, "
            + Tbl_Events.COLUMN_EMAIL + " text not null, "
            + Tbl_Events.COLUMN_WEBSITE + " text not null, "
            + Tbl_Events.COLUMN_MAPLOCATION + " text not null, "
			+ Tbl_Events.COLUMN_DATETIME_END + " text not null,"
			+ Tbl_Events.COLUMN_LOCATION + " text not null,"
			+ Tbl_Events.COLUMN_PUB_START + " text not null, "
			+ Tbl_Events.COLUMN_EVENT_DATE_STR + " text not null, "
			+ Tbl_Events.COLUMN_EVENT_TIME_STR + " text not null, "
			+ Tbl_Events.COLUMN_FIRST_NAME + " text not null, "
			+ Tbl_Events.COLUMN_LAST_NAME + " text not null, "
			+ Tbl_Events.COLUMN_PUB_END + " text not null, "
			+ Tbl_Events.COLUMN_IMG_URL + " text not null, "
            + Tbl_Events.COLUMN_PROMO_TYPE + " text not null, "
            + Tbl_Events.COLUMN_PROMO_TEXT + " text not null, "
            + Tbl_Events.COLUMN_PROMO_IMG + " text not null, "
            + Tbl_Events.COLUMN_PROMO_START + " text not null, "
            + Tbl_Events.COLUMN_PROMO_STARTTIME + " text not null, "
            + Tbl_Events.COLUMN_PROMO_END + " text not null, "
            + Tbl_BaseTable.COLUMN_UPDATED + " text not null, "
            + Tbl_BaseTable.COLUMN_LBL_EMAIL + " text not null, "
            + Tbl_BaseTable.COLUMN_LBL_MAP + " text not null, "
            + Tbl_BaseTable.COLUMN_LBL_MOBILE + " text not null, "
            + Tbl_BaseTable.COLUMN_LBL_PHONE + " text not null, "
            + Tbl_BaseTable.COLUMN_LBL_SMS + " text not null, "
            + Tbl_BaseTable.COLUMN_LBL_WEBSITE + " text not null, "
            + Tbl_BaseTable.COLUMN_LBL_MOREDETAILS + " text not null, "   
            + Tbl_BaseTable.COLUMN_DISABLE_POPUP + " text not null, "
			+ Tbl_BaseTable.COLUMN_ENABLED + " integer not null "
			+ ");";

	/**
	 * These names are compile-time constants, so DATABASE_CREATE above can use them even though it
	 * is declared first. If any were changed to a value computed at run time, the create text
	 * would read it as null during class initialization.
	 */
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_BRIEF = "brief";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_DATETIME_START = "datetime_start";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_WEBSITE = "website";
    public static final String COLUMN_MAPLOCATION = "maplocation";
	public static final String COLUMN_DATETIME_END = "datetime_end";
	public static final String COLUMN_PRIORITY = "priority";
	public static final String COLUMN_LOCATION = "location";
	public static final String COLUMN_ALLDAY = "allday";
	public static final String COLUMN_NO_END_TIME = "noendtime";
	public static final String COLUMN_PUB_START = "publish_start";
	public static final String COLUMN_PUB_END = "publish_end";
	public static final String COLUMN_EVENT_DATE_STR = "event_date_str";
	public static final String COLUMN_EVENT_TIME_STR = "event_time_str";
	public static final String COLUMN_FIRST_NAME = "first_name";
	public static final String COLUMN_LAST_NAME = "last_name";
	public static final String COLUMN_IMG_URL = "img_url";
	public static final String COLUMN_PROMO_TYPE = "promo_type";
    public static final String COLUMN_PROMO_TEXT = "promo_text";
    public static final String COLUMN_PROMO_START = "promo_start";
    public static final String COLUMN_PROMO_STARTTIME = "promo_starttime";
    public static final String COLUMN_PROMO_END = "promo_end";
    public static final String COLUMN_PROMO_IMG = "promo_img";
    

    // creation
    public static void onCreate(SQLiteDatabase database) {
        // Runs the single statement built above, which defines 38 columns. _id is INTEGER PRIMARY
        // KEY, so SQLite uses it as the row id and assigns one when an insert leaves it null.
        // Every other column is NOT NULL with no default, so an insert must give a value for each
        // or SQLite rejects the row. Only enabled is an integer; dates, times and flags such as
        // allday are all stored as text.
        database.execSQL(DATABASE_CREATE);
    }

    // upgrade
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version arguments do not change what happens: the table and every row in it are
        // dropped, and onCreate builds it again empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns a new array each call naming the same 38 columns the create statement defines, but
     * in a different order. Code that reads a cursor by position must follow this array: index 1
     * is title and index 2 is brief, while brief is the sixth column in the table itself.
     */
    public static String[] allColumn(){
        return new String[] { COLUMN_ID, COLUMN_TITLE, COLUMN_BRIEF, COLUMN_DESCRIPTION,
                              COLUMN_PRIORITY, COLUMN_ALLDAY, COLUMN_NO_END_TIME, COLUMN_DATETIME_START,
                              COLUMN_DATETIME_END, COLUMN_LOCATION, COLUMN_PUB_START,
                              COLUMN_FIRST_NAME, COLUMN_LAST_NAME, COLUMN_PUB_END,
                              COLUMN_IMG_URL, COLUMN_PROMO_TYPE, COLUMN_PHONE, COLUMN_MOBILE, 
                              COLUMN_EMAIL, COLUMN_MAPLOCATION, COLUMN_WEBSITE, 
                              COLUMN_PROMO_TEXT, COLUMN_PROMO_IMG, COLUMN_PROMO_START, COLUMN_PROMO_STARTTIME,
                              COLUMN_PROMO_END, COLUMN_DISABLE_POPUP, COLUMN_LBL_EMAIL, 
                              COLUMN_LBL_MAP, COLUMN_LBL_MOBILE, COLUMN_EVENT_DATE_STR,
                              COLUMN_EVENT_TIME_STR, COLUMN_LBL_MOREDETAILS, COLUMN_LBL_PHONE,
                              COLUMN_ENABLED, COLUMN_LBL_SMS, COLUMN_LBL_WEBSITE,COLUMN_UPDATED};
    }
}
