/*
 * Declares the services table and its create, upgrade and column-list helpers as static members.
 * The _id, updated, label, disable-popup and enabled column names are inherited from
 * Tbl_BaseTable, and the rest are declared here. Callers create the table with onCreate and read
 * rows by projecting allColumn. On upgrade every row is lost, because onUpgrade ignores both
 * version numbers and drops the table before recreating it.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Services extends Tbl_BaseTable {
    public static final String TABLE_NAME = "services";

    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_IMG_URL = "img_url";
    public static final String COLUMN_ADDRESS = "address";
    /**
     * priority, sort_order and distance are stored as text, so ordering on them in SQL compares
     * strings: "10" sorts before "9".
     */
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_SORTORDER = "sort_order";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_MAPLOCATION = "maplocation";
    public static final String COLUMN_FIRST_NAME = "first_name";
    public static final String COLUMN_LAST_NAME = "last_name";
    public static final String COLUMN_DISTANCE = "distance";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_WEBSITE = "website";
    public static final String COLUMN_PROMO_TYPE = "promo_type";
    public static final String COLUMN_PROMO_TEXT = "promo_text";
    public static final String COLUMN_PROMO_IMG = "promo_img";
    /**
     * Promotion and publish dates are held as text, so SQL date comparisons are string
     * comparisons. They only order correctly if every value uses one fixed-width format.
     */
    public static final String COLUMN_PROMO_START = "promo_start";
    public static final String COLUMN_PROMO_STARTTIME = "promo_starttime";
    public static final String COLUMN_PROMO_END = "promo_end";
    public static final String COLUMN_PUB_START = "publish_start";
    public static final String COLUMN_PUB_END = "publish_end";

    // Database creation SQL statement

    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key, " + COLUMN_TITLE + " text not null, " +
            COLUMN_ADDRESS + " text not null," + COLUMN_DESCRIPTION + " text not null, " + COLUMN_FIRST_NAME + " text not null, " +
            COLUMN_PRIORITY + " text not null," + COLUMN_SORTORDER + " text not null," + COLUMN_LAST_NAME + " text not null, " +
            COLUMN_DISTANCE + " text not null, " + COLUMN_PHONE + " text not null, " + COLUMN_MOBILE + " text not null, " + COLUMN_EMAIL + " text not null, " +
            COLUMN_WEBSITE + " text not null, " + COLUMN_MAPLOCATION + " text not " +
            "null, " + COLUMN_PUB_START + " text not null, " + COLUMN_PUB_END + " text not null, " + COLUMN_IMG_URL + " text not null, " +
            COLUMN_PROMO_TYPE + " text not null, " + COLUMN_PROMO_TEXT + " text not null, " + COLUMN_PROMO_IMG + " text not null, " + COLUMN_PROMO_START +
            " text not null, " + COLUMN_PROMO_STARTTIME + " text not null, " + COLUMN_PROMO_END + " text not null, " + COLUMN_UPDATED + " text not null, " +
            COLUMN_LBL_EMAIL + " text not null, " + COLUMN_LBL_MAP + " text not null, " + COLUMN_LBL_MOBILE + " text not null, " +
            COLUMN_LBL_PHONE + " text not null, " + COLUMN_LBL_SMS + " text not null, " + COLUMN_LBL_WEBSITE + " text not null, " +
            COLUMN_LBL_MOREDETAILS + " text not null, " + COLUMN_DISABLE_POPUP + " text not null, " + COLUMN_ENABLED + " integer not null );";

    /**
     * Runs the single statement built above. Every column except _id is not null, so an insert
     * must give a value for all 32 other columns or SQLite rejects the row. _id is an integer
     * primary key, so SQLite assigns one when it is omitted and a duplicate id fails the insert.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Lists the same 33 columns as the create statement but in a different order, so cursor
     * indexes follow this array. For example, index 4 here is priority, while priority is the
     * sixth column in the table itself.
     */
    public static String[] allColumn() {
        return new String[]{Tbl_Services.COLUMN_ID, Tbl_Services.COLUMN_TITLE, Tbl_Services.COLUMN_ADDRESS, Tbl_Services.COLUMN_DESCRIPTION,
                Tbl_Services.COLUMN_PRIORITY, Tbl_Services.COLUMN_MAPLOCATION, Tbl_Services.COLUMN_FIRST_NAME, Tbl_Services.COLUMN_LAST_NAME,
                Tbl_Services.COLUMN_DISTANCE, Tbl_Services.COLUMN_PHONE, Tbl_Services.COLUMN_MOBILE, Tbl_Services.COLUMN_EMAIL,
                Tbl_Services.COLUMN_WEBSITE, Tbl_Services.COLUMN_PUB_END, Tbl_Services.COLUMN_SORTORDER, Tbl_Services.COLUMN_PUB_START, Tbl_Services.COLUMN_IMG_URL,
                Tbl_Services.COLUMN_PROMO_TYPE, Tbl_Services.COLUMN_PROMO_TEXT, Tbl_Services.COLUMN_PROMO_IMG, Tbl_Services.COLUMN_PROMO_START, Tbl_Services.COLUMN_PROMO_STARTTIME,
                Tbl_Services.COLUMN_PROMO_END, Tbl_Services.COLUMN_DISABLE_POPUP, Tbl_Services.COLUMN_LBL_EMAIL, Tbl_Services.COLUMN_ENABLED, Tbl_Services.COLUMN_LBL_MAP, Tbl_Services.COLUMN_LBL_MOBILE,
                Tbl_Services.COLUMN_LBL_MOREDETAILS, Tbl_Services.COLUMN_LBL_PHONE, Tbl_Services.COLUMN_LBL_SMS, Tbl_Services.COLUMN_LBL_WEBSITE, Tbl_Services.COLUMN_UPDATED};
    }
}
