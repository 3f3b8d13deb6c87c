/*
 * Holds the column names shared by tables that extend this class, together with a SQL fragment
 * that declares those columns. Subclasses append createAdder to the end of their own CREATE TABLE
 * column list, so every such table gets the same ten extra columns after its own.
 */
package com.mirivia.android.database.table;

public class Tbl_BaseTable {


    /**
     * Subclasses declare this name as INTEGER PRIMARY KEY in their own CREATE statements.
     */
    public static final String COLUMN_ID = "_id";
	public static final String COLUMN_UPDATED = "has_updates";
	public static final String COLUMN_LBL_EMAIL = "lbl_email";
	public static final String COLUMN_LBL_MAP = "lbl_map";
	public static final String COLUMN_LBL_MOBILE = "lbl_mobile";
	public static final String COLUMN_LBL_PHONE = "lbl_phone";
	public static final String COLUMN_LBL_SMS = "lbl_sms";
	public static final String COLUMN_LBL_WEBSITE = "lbl_website";
	public static final String COLUMN_LBL_MOREDETAILS = "lbl_moredetails";
	public static final String COLUMN_DISABLE_POPUP= "disable_viewpopup";
	public static final String COLUMN_ENABLED = "enabled";
	/**
	 * Starts with ", " so it can follow the subclass's last column directly, and ends before the
	 * closing parenthesis, which the subclass supplies. enabled is the only integer column here;
	 * the other nine are text. All ten are NOT NULL.
	 */
	protected static final String createAdder = ", " + COLUMN_UPDATED
			+ " text not null, " + COLUMN_LBL_EMAIL + " text not null, "
			+ COLUMN_LBL_MAP + " text not null, " + COLUMN_LBL_MOBILE
			+ " text not null, " + COLUMN_LBL_PHONE + " text not null, "
			+ COLUMN_LBL_SMS + " text not null, " + COLUMN_LBL_WEBSITE
			+ " text not null, " + COLUMN_LBL_MOREDETAILS
			+ " text not null, " + COLUMN_DISABLE_POPUP + " text not null, "
			+ COLUMN_ENABLED + " integer not null ";


}
