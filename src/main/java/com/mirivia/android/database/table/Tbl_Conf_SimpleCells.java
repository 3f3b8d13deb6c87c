/*
 * Defines the schema for a table of simple cell layout and styling: size, alignment, margins, the
 * four corner radii, shadow, and title and description text settings. onCreate builds the table
 * from the constants, onUpgrade drops and rebuilds it empty, and allColumn supplies the projection
 * for queries. It keeps its own _id and does not extend Tbl_BaseTable.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Conf_SimpleCells {
	// Database table
	public static final String TABLE_NAME = "confSimpleCells";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BG_COLOR = "bg_color";
	public static final String COLUMN_CELL_ALIGN = "align";
	/**
	 * Height and width, like the margins, corner radii and text sizes, are declared INTEGER in the
	 * CREATE statement.
	 */
	public static final String COLUMN_CELL_HEIGHT = "height";
	public static final String COLUMN_CELL_WIDTH = "width";
	public static final String COLUMN_CELL_TYPE = "cell_type";
	public static final String COLUMN_DESC_ALIGN = "desc_align";
	public static final String COLUMN_DESC_SIZE = "desc_size";
	public static final String COLUMN_DESC_STYLE = "desc_style";
	public static final String COLUMN_LEFT_MARGIN = "left_margin";
	public static final String COLUMN_RIGHT_MARGIN = "right_margin";
	/**
	 * One radius column per corner. The suffix gives the side, left or right, then the edge,
	 * bottom or top.
	 */
	public static final String COLUMN_COR_RADIUS_LB = "corner_radius_lb";
	public static final String COLUMN_COR_RADIUS_LT = "corner_radius_lt";
	public static final String COLUMN_COR_RADIUS_RB = "corner_radius_rb";
	public static final String COLUMN_COR_RADIUS_RT = "corner_radius_rt";
	public static final String COLUMN_DESC_COLOR = "desc_color";
	public static final String COLUMN_DESC_FONT = "desc_font";
	/**
	 * Declared TEXT rather than INTEGER, so the flag is stored and read back as a string.
	 */
	public static final String COLUMN_HAS_SHADOW = "has_shadow";
	public static final String COLUMN_SHADOW_COLOR = "shadow_color";
	public static final String COLUMN_TITLE_ALIGN = "title_align";
	public static final String COLUMN_TITLE_COLOR = "title_color";
	public static final String COLUMN_TITLE_FONT = "title_font";
	public static final String COLUMN_TITLE_SIZE = "title_size";
	public static final String COLUMN_TITLE_STYLE = "title_style";

	/**
	 * Eleven integer columns and twelve text columns follow _id, all NOT NULL with no defaults, so
	 * an insert without any one of them fails. cell_type is declared last.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME
			+ "(" + COLUMN_ID + " integer primary key, " + COLUMN_BG_COLOR
			+ " text not null, " + COLUMN_CELL_ALIGN + " text not null,"
			+ COLUMN_COR_RADIUS_RB + " integer not null,"
			+ COLUMN_LEFT_MARGIN + " integer not null,"
			+ COLUMN_COR_RADIUS_LB + " integer not null,"
			+ COLUMN_COR_RADIUS_RT + " integer not null, "
			+ COLUMN_CELL_HEIGHT + " integer not null, "
			+ COLUMN_CELL_WIDTH + " integer not null, "
			+ COLUMN_COR_RADIUS_LT + " integer not null, "
			+ COLUMN_RIGHT_MARGIN + " integer not null, "
			+ COLUMN_HAS_SHADOW + " text not null, "
			+ COLUMN_SHADOW_COLOR + " text not null, "
			+ COLUMN_TITLE_ALIGN + " text not null, "
			+ COLUMN_TITLE_COLOR + " text not null, "
			+ COLUMN_TITLE_FONT + " text not null, "
			+ COLUMN_TITLE_SIZE + " integer not null, "
			+ COLUMN_TITLE_STYLE + " text not null, "
			+ COLUMN_DESC_ALIGN + " text not null, "
			+ COLUMN_DESC_COLOR + " text not null, "
			+ COLUMN_DESC_FONT + " text not null, "
			+ COLUMN_DESC_SIZE + " integer not null, "
			+ COLUMN_DESC_STYLE + " text not null, "
			+ COLUMN_CELL_TYPE + " text not null);";

	// Database creation SQL statement
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Dropping loses every stored cell setting. The version numbers passed in are not used.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

    public static String[] allColumn(){
        // Projection order for queries, which differs from the CREATE order: corner_radius_lb is
        // at index 3 here but is the sixth table column. Cursor reads by index must follow this
        // array.
        return new String[] { COLUMN_ID, COLUMN_BG_COLOR,
                COLUMN_CELL_ALIGN, COLUMN_COR_RADIUS_LB, COLUMN_COR_RADIUS_LT,
                COLUMN_COR_RADIUS_RT, COLUMN_COR_RADIUS_RB, COLUMN_CELL_HEIGHT, COLUMN_CELL_WIDTH,
                COLUMN_COR_RADIUS_LT, COLUMN_RIGHT_MARGIN, COLUMN_LEFT_MARGIN,
                COLUMN_HAS_SHADOW, COLUMN_SHADOW_COLOR, COLUMN_TITLE_COLOR,
                COLUMN_TITLE_ALIGN, COLUMN_TITLE_SIZE, COLUMN_TITLE_FONT,
                COLUMN_TITLE_STYLE, COLUMN_DESC_ALIGN, COLUMN_DESC_COLOR,
                COLUMN_DESC_FONT, COLUMN_DESC_SIZE, COLUMN_DESC_STYLE,
                COLUMN_CELL_TYPE };
    }
}
