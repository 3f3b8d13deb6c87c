/*
 * Defines the schema for the directory table of contact-style entries, with address, contact
 * fields, social links, publish window and promotion fields, and the static helpers that create,
 * rebuild and list it. Like Tbl_Articles, it extends Tbl_BaseTable, so its CREATE statement ends
 * with the shared label and flag columns from createAdder. Related data lives in the separate
 * dir_cat, dir_filters and directory_directory tables, which repeat this table's _id values in
 * their own _id column.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Inherited members give this class COLUMN_ID, the ten shared column names and the createAdder
 * fragment used to finish DATABASE_CREATE.
 */
public class Tbl_Directory extends Tbl_BaseTable {
	// Database table
	public static final String TABLE_NAME = "directory";

	/*
	 * Cover Columns
	 */
	public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_PRIORITY = "priority";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_FIRST_NAME = "first_name";
	public static final String COLUMN_LAST_NAME = "last_name";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_WEBSITE = "website";
	/**
	 * Stored as a separate column from title. Both are NOT NULL.
	 */
	public static final String COLUMN_FULL_TITLE = "fulltitle";
	public static final String COLUMN_SORTORDER = "sort_order";
	public static final String COLUMN_MAPLOCATION = "maplocation";
	public static final String COLUMN_IMG_URL = "img_url";

	/*
	 * Detail Columns (Custom)
	 */
	public static final String COLUMN_FACEBOOK = "facebook";
	public static final String COLUMN_LINKEDIN = "linkedin";
	public static final String COLUMN_TWITTER = "twitter";
	public static final String COLUMN_FAX = "fax";

	public static final String COLUMN_PUB_START = "publish_start";
	public static final String COLUMN_PUB_END = "publish_end";

	public static final String COLUMN_PROMO_TYPE = "promo_type";
	public static final String COLUMN_PROMO_TEXT = "promo_text";
	public static final String COLUMN_PROMO_IMG = "promo_img";
	public static final String COLUMN_PROMO_START = "promo_start";
	public static final String COLUMN_PROMO_STARTTIME = "promo_starttime";
	public static final String COLUMN_PROMO_END = "promo_end";

	/**
	 * Every data column, including the inherited ones, is TEXT NOT NULL except enabled, which is
	 * INTEGER NOT NULL from createAdder. promo_end has no trailing comma because createAdder
	 * begins with ", " and the closing ");" follows it.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME
			+ "(" + COLUMN_ID + " integer primary key, " + COLUMN_TITLE
			+ " text not null, " + COLUMN_ADDRESS + " text not null,"
			+ COLUMN_SORTORDER + " text not null,"
			+ COLUMN_FULL_TITLE + " text not null,"
			+ COLUMN_PRIORITY + " text not null,"
			+ COLUMN_DESCRIPTION + " text not null, "
			+ COLUMN_FIRST_NAME + " text not null,"
			+ COLUMN_LAST_NAME + " text not null, "
			+ COLUMN_FAX + " text not null, " + COLUMN_PHONE
			+ " text not null, " + COLUMN_MOBILE + " text not null, "
			+ COLUMN_MAPLOCATION + " text not null, "
			+ COLUMN_EMAIL + " text not null, "
			+ COLUMN_WEBSITE + " text not null, " + COLUMN_FACEBOOK
			+ " text not null, " + COLUMN_LINKEDIN + " text not null, "
			+ COLUMN_TWITTER + " text not null, " + COLUMN_PUB_START
			+ " text not null, " + COLUMN_PUB_END + " text not null, "
			+ COLUMN_IMG_URL + " text not null, " + COLUMN_PROMO_TYPE
			+ " text not null, " + COLUMN_PROMO_TEXT + " text not null, "
			+ COLUMN_PROMO_IMG + " text not null, "
			+ COLUMN_PROMO_START + " text not null, "
			+ COLUMN_PROMO_STARTTIME + " text not null, "
			+ COLUMN_PROMO_END + " text not null" + createAdder + ");";

	// Database creation SQL statement
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Each upgrade rebuilds this table empty, whatever the old and new versions are.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

    public static String[] allColumn(){
        // This covers every column of the table, including the inherited ones, in an order unlike
        // the CREATE order. For example, publish_end comes before publish_start. Cursor indices
        // follow this array.
        return new String[] { COLUMN_ID, COLUMN_TITLE,
                COLUMN_ADDRESS, COLUMN_DESCRIPTION, COLUMN_FULL_TITLE, COLUMN_SORTORDER,
                COLUMN_PRIORITY, COLUMN_FIRST_NAME, COLUMN_LAST_NAME, COLUMN_PHONE,
                COLUMN_MOBILE, COLUMN_FAX, COLUMN_EMAIL, COLUMN_WEBSITE,
                COLUMN_MAPLOCATION, COLUMN_FACEBOOK, COLUMN_LINKEDIN,
                COLUMN_TWITTER, COLUMN_PUB_END, COLUMN_PUB_START, COLUMN_IMG_URL,
                COLUMN_PROMO_TYPE, COLUMN_PROMO_TEXT, COLUMN_PROMO_IMG, COLUMN_PROMO_START,
                COLUMN_PROMO_STARTTIME, COLUMN_PROMO_END, COLUMN_DISABLE_POPUP, COLUMN_LBL_EMAIL, COLUMN_LBL_MAP,
                COLUMN_LBL_MOBILE, COLUMN_ENABLED, COLUMN_LBL_MOREDETAILS, COLUMN_LBL_PHONE, COLUMN_LBL_SMS, COLUMN_LBL_WEBSITE,
                COLUMN_UPDATED };
    }
}
