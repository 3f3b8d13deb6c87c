/*
 * Defines the SQLite schema for the articles table and the static helpers that create it, rebuild
 * it and list its columns for queries. The table's CREATE statement is built from the column
 * constants here plus the shared suffix inherited from Tbl_BaseTable, so renaming a constant
 * renames the real column. onCreate runs that statement, onUpgrade drops the table and then calls
 * onCreate, and allColumn gives the projection array for reading rows back. No instances are
 * needed and all members are static.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Extends Tbl_BaseTable only to reach its static members: the _id column name, the shared label
 * and flag column names, and the createAdder SQL fragment that ends the CREATE statement below.
 */
public class Tbl_Articles extends Tbl_BaseTable {
    // Database table
    public static final String TABLE_NAME = "articles";

    /*
	 * Cover Columns
	 */
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_DOCTYPE = "doc_type";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_SORT_ORDER = "sort_order";
    public static final String COLUMN_FIRST_NAME = "first_name";
    public static final String COLUMN_LAST_NAME = "last_name";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_WEBSITE = "website";
    public static final String COLUMN_MAPLOCATION = "maplocation";
    public static final String COLUMN_PUB_START = "publish_start";
    public static final String COLUMN_PUB_END = "publish_end";

    public static final String COLUMN_IS_CONTACT_US = "is_contact_us";
    public static final String COLUMN_PROMO_TYPE = "promo_type";
    public static final String COLUMN_PROMO_TEXT = "promo_text";
    public static final String COLUMN_PROMO_IMG = "promo_img";
    public static final String COLUMN_PROMO_START = "promo_start";
    public static final String COLUMN_PROMO_STARTTIME = "promo_starttime";
    public static final String COLUMN_PROMO_END = "promo_end";
    public static final String COLUMN_DOCLEVEL = "doc_level";
    public static final String COLUMN_SECURED_LINK = "securedlink";
    public static final String COLUMN_IMG_URL = "img_url";

    public static final String COLUMN_THUMBNAIL = "thumbnail";
    public static final String COLUMN_IMG_TYPE = "img_type";
    /**
     * The Java name differs from the stored column name, which is "brief", so raw SQL must use
     * "brief".
     */
    public static final String COLUMN_VIEW_DESC = "brief";
    public static final String COLUMN_PRETEXT = "pretext";
    public static final String COLUMN_MAP_IMG = "map_imgurl";
    public static final String COLUMN_BG_IMG = "bg_imgurl";

    /**
     * Every column except _id is declared NOT NULL with no default, so an insert that leaves out
     * any of them, including the ten inherited columns, fails in SQLite. _id is INTEGER PRIMARY
     * KEY, which makes it SQLite's rowid, so an insert that omits it gets the next id. The last
     * own column has no trailing comma because createAdder starts with ", ".
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key, " + COLUMN_TITLE
            + " text not null, " + COLUMN_DOCTYPE + " text not null,"
            + COLUMN_PRIORITY + " text not null," + COLUMN_SECURED_LINK
            + " text not null," + COLUMN_DOCLEVEL + " text not null,"
            + COLUMN_DESCRIPTION + " text not null, "
            + COLUMN_FIRST_NAME + " text not null, "
            + COLUMN_LAST_NAME + " text not null, "
            + COLUMN_SORT_ORDER + " text not null, "
            + COLUMN_PHONE + " text not null, "
            + COLUMN_MOBILE + " text not null, "
            + COLUMN_EMAIL + " text not null, "
            + COLUMN_WEBSITE + " text not null, "
            + COLUMN_MAPLOCATION + " text not null, "
            + COLUMN_PUB_START + " text not null, "
            + COLUMN_PUB_END + " text not null, "
            + COLUMN_IMG_URL + " text not null, "
            + COLUMN_PROMO_TYPE + " text not null, "
            + COLUMN_PROMO_TEXT + " text not null, "
            + COLUMN_PROMO_IMG + " text not null, "
            + COLUMN_PROMO_START + " text not null, "
            + COLUMN_PROMO_STARTTIME + " text not null, "
            + COLUMN_PROMO_END + " text not null, "
            + COLUMN_THUMBNAIL + " text not null, "
            + COLUMN_IMG_TYPE + " text not null, "
            + COLUMN_VIEW_DESC + " text not null, "
            + COLUMN_IS_CONTACT_US + " text not null, "
            + COLUMN_PRETEXT + " text not null, "
            + COLUMN_MAP_IMG + " text not null, "
            + COLUMN_BG_IMG + " text not null" + createAdder + ");";


    // Database creation SQL statement
    public static void onCreate(SQLiteDatabase database) {
        // Runs the single CREATE TABLE statement. It fails if a table with this name already
        // exists.
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        // Dropping before recreating discards every stored article. The version arguments are not
        // read, so each upgrade rebuilds the table empty whatever the version jump.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static String[] allColumn(){
        // This array is the projection for queries on this table. A cursor returns columns in this
        // order, not the table's declaration order, so reads by index must follow this array. It
        // includes the inherited columns from Tbl_BaseTable.
        return new String[] { COLUMN_ID, COLUMN_TITLE,
                COLUMN_DOCTYPE, COLUMN_DOCLEVEL, COLUMN_SORT_ORDER,
                COLUMN_DESCRIPTION, COLUMN_PRIORITY, COLUMN_FIRST_NAME,
                COLUMN_LAST_NAME, COLUMN_SORT_ORDER, COLUMN_PHONE, COLUMN_SECURED_LINK,
                COLUMN_MOBILE, COLUMN_EMAIL, COLUMN_MAPLOCATION, COLUMN_WEBSITE,
                COLUMN_PUB_END, COLUMN_PUB_START, COLUMN_IMG_URL, COLUMN_PROMO_TYPE, COLUMN_PROMO_TEXT,
                COLUMN_PROMO_IMG, COLUMN_PROMO_START, COLUMN_PROMO_STARTTIME, COLUMN_PROMO_END, COLUMN_DISABLE_POPUP, COLUMN_LBL_EMAIL, COLUMN_LBL_MAP,
                COLUMN_LBL_MOBILE, COLUMN_ENABLED, COLUMN_LBL_MOREDETAILS, COLUMN_LBL_PHONE, COLUMN_LBL_SMS, COLUMN_LBL_WEBSITE,
                COLUMN_THUMBNAIL, COLUMN_IMG_TYPE, COLUMN_VIEW_DESC, COLUMN_IS_CONTACT_US, COLUMN_PRETEXT, COLUMN_MAP_IMG, COLUMN_BG_IMG,
                 COLUMN_UPDATED};
    }
}
