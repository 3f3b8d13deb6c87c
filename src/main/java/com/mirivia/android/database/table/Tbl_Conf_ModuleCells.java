/*
 * Defines the schema for a table of module cell styling: background colours and, for a title and
 * three description lines, alignment, font, size, style and colour. Each colour exists in four
 * variants whose stored names end in default, silver, platinum and gold, or in d, s, p and g.
 * onCreate builds the table from the constants, onUpgrade drops it and recreates it empty, and
 * allColumn gives the query projection. It does not extend Tbl_BaseTable.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Conf_ModuleCells {
	// Database table
	public static final String TABLE_NAME = "confModuleCells";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CELL_TYPE = "cell_type";
	/**
	 * The four background colour columns, one per variant. A reader picks one of them instead of
	 * combining them.
	 */
	public static final String COLUMN_BGCOLOR_D = "bgcolor_default";
	public static final String COLUMN_BGCOLOR_S = "bgcolor_silver";
	public static final String COLUMN_BGCOLOR_P = "bgcolor_platinum";
	public static final String COLUMN_BGCOLOR_G = "bgcolor_gold";

	/**
	 * The title's text settings. Only the size is stored as an integer; align, font and style are
	 * text.
	 */
	public static final String COLUMN_TITLE_ALIGN = "title_align";
	public static final String COLUMN_TITLE_FONT = "title_font";
	public static final String COLUMN_TITLE_SIZE = "title_size";
	public static final String COLUMN_TITLE_STYLE = "title_style";

	public static final String COLUMN_TITLE_COLOR_D = "title_color_d";
	public static final String COLUMN_TITLE_COLOR_S = "title_color_s";
	public static final String COLUMN_TITLE_COLOR_P = "title_color_p";
	public static final String COLUMN_TITLE_COLOR_G = "title_color_g";

	public static final String COLUMN_DESC1_ALIGN = "desc1_align";
	public static final String COLUMN_DESC1_FONT = "desc1_font";
	public static final String COLUMN_DESC1_SIZE = "desc1_size";
	public static final String COLUMN_DESC1_STYLE = "desc1_style";

	public static final String COLUMN_DESC1_COLOR_D = "desc1_color_d";
	public static final String COLUMN_DESC1_COLOR_S = "desc1_color_s";
	public static final String COLUMN_DESC1_COLOR_P = "desc1_color_p";
	public static final String COLUMN_DESC1_COLOR_G = "desc1_color_g";

	/**
	 * In this desc2 group, align is declared after the other settings. In the CREATE statement
	 * below it is also the last column of the table.
	 */
	public static final String COLUMN_DESC2_FONT = "desc2_font";
	public static final String COLUMN_DESC2_SIZE = "desc2_size";
	public static final String COLUMN_DESC2_STYLE = "desc2_style";
	public static final String COLUMN_DESC2_ALIGN = "desc2_align";
	public static final String COLUMN_DESC2_COLOR_D = "desc2_color_d";
	public static final String COLUMN_DESC2_COLOR_S = "desc2_color_s";
	public static final String COLUMN_DESC2_COLOR_P = "desc2_color_p";
	public static final String COLUMN_DESC2_COLOR_G = "desc2_color_g";

	public static final String COLUMN_DESC3_ALIGN = "desc3_align";
	public static final String COLUMN_DESC3_FONT = "desc3_font";
	public static final String COLUMN_DESC3_SIZE = "desc3_size";
	public static final String COLUMN_DESC3_STYLE = "desc3_style";
	public static final String COLUMN_DESC3_COLOR_D = "desc3_color_d";
	public static final String COLUMN_DESC3_COLOR_S = "desc3_color_s";
	public static final String COLUMN_DESC3_COLOR_P = "desc3_color_p";
	public static final String COLUMN_DESC3_COLOR_G = "desc3_color_g";

	/**
	 * The columns are listed in an order that does not follow the constants' grouping, so find a
	 * column here by name rather than by position. The four *_SIZE columns are INTEGER and every
	 * other non-id column is TEXT. All of them are NOT NULL without defaults, so an insert must
	 * set every styling value, including all four colour variants of each element.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME
			+ "(" + COLUMN_ID + " integer primary key, " + COLUMN_CELL_TYPE
			+ " text not null, " + COLUMN_BGCOLOR_D + " text not null,"
			+ COLUMN_BGCOLOR_S + " text not null,"
			+ COLUMN_TITLE_STYLE + " text not null,"
			+ COLUMN_BGCOLOR_P + " text not null,"
			+ COLUMN_TITLE_ALIGN + " text not null, "
			+ COLUMN_TITLE_FONT + " text not null, "
			+ COLUMN_TITLE_SIZE + " integer not null, "
			+ COLUMN_BGCOLOR_G + " text not null, "
			+ COLUMN_TITLE_COLOR_D + " text not null, "
			+ COLUMN_TITLE_COLOR_P + " text not null, "
			+ COLUMN_TITLE_COLOR_G + " text not null, "
			+ COLUMN_TITLE_COLOR_S + " text not null, "
			+ COLUMN_DESC1_ALIGN + " text not null, "
			+ COLUMN_DESC1_FONT + " text not null, "
			+ COLUMN_DESC1_SIZE + " integer not null, "
			+ COLUMN_DESC1_STYLE + " text not null, "
			+ COLUMN_DESC1_COLOR_D + " text not null, "
			+ COLUMN_DESC1_COLOR_P + " text not null, "
			+ COLUMN_DESC1_COLOR_G + " text not null, "
			+ COLUMN_DESC1_COLOR_S + " text not null, "
			+ COLUMN_DESC2_FONT + " text not null, "
			+ COLUMN_DESC2_SIZE + " integer not null, "
			+ COLUMN_DESC2_STYLE + " text not null, "
			+ COLUMN_DESC2_COLOR_D + " text not null, "
			+ COLUMN_DESC2_COLOR_P + " text not null, "
			+ COLUMN_DESC2_COLOR_G + " text not null, "
			+ COLUMN_DESC2_COLOR_S + " text not null, "
			+ COLUMN_DESC3_ALIGN + " text not null, "
			+ COLUMN_DESC3_FONT + " text not null, "
			+ COLUMN_DESC3_SIZE + " integer not null, "
			+ COLUMN_DESC3_STYLE + " text not null, "
			+ COLUMN_DESC3_COLOR_D + " text not null, "
			+ COLUMN_DESC3_COLOR_P + " text not null, "
			+ COLUMN_DESC3_COLOR_G + " text not null, "
			+ COLUMN_DESC3_COLOR_S + " text not null, "
			+ COLUMN_DESC2_ALIGN + " text not null);";

	// Database creation SQL statement
	public static void onCreate(SQLiteDatabase database) {
		// Runs the single CREATE TABLE statement. It fails if the table already exists.
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Any stored cell styling is lost on every upgrade, since the version arguments are not
		// checked.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

    public static String[] allColumn(){
        // This projection lists every column, but in yet another order. A cursor from a query
        // using it puts, for example, desc1_style at index 9, so index-based reads must be kept in
        // step with this array, not with the CREATE statement.
        return new String[] { COLUMN_ID, COLUMN_CELL_TYPE, COLUMN_BGCOLOR_D, COLUMN_BGCOLOR_P, COLUMN_BGCOLOR_G,
                COLUMN_TITLE_ALIGN, COLUMN_BGCOLOR_S, COLUMN_TITLE_FONT, COLUMN_TITLE_SIZE, COLUMN_DESC1_STYLE, COLUMN_TITLE_COLOR_D,
                COLUMN_TITLE_STYLE, COLUMN_TITLE_COLOR_P, COLUMN_TITLE_COLOR_G, COLUMN_DESC1_ALIGN,
                COLUMN_TITLE_COLOR_S, COLUMN_DESC1_SIZE, COLUMN_DESC1_FONT, COLUMN_DESC1_COLOR_D,
                COLUMN_DESC1_COLOR_P, COLUMN_DESC1_COLOR_G, COLUMN_DESC1_COLOR_S, COLUMN_DESC2_COLOR_D,
                COLUMN_DESC2_COLOR_P, COLUMN_DESC2_FONT, COLUMN_DESC2_SIZE, COLUMN_DESC2_STYLE,
                COLUMN_DESC3_ALIGN, COLUMN_DESC3_FONT,COLUMN_DESC3_SIZE,COLUMN_DESC3_STYLE,
                COLUMN_DESC2_COLOR_G, COLUMN_DESC2_COLOR_S, COLUMN_DESC3_COLOR_D, COLUMN_DESC3_COLOR_P, COLUMN_DESC3_COLOR_G, COLUMN_DESC3_COLOR_S,
                COLUMN_DESC2_ALIGN };
    }
}
