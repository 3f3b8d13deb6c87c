/*
 * Defines a table of rows found by a text key, each carrying an _id, a text1 value, value1,
 * value2, a filters string and a filter group, plus an index on key so queries by key need not
 * scan the whole table. onCreate issues the table and index statements and onUpgrade drops and
 * rebuilds both.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Key_Value {
    public static final String TABLE_NAME = "key_value";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + Tbl_Key_Value.COLUMN_ID + " integer not null, "
            + Tbl_Key_Value.COLUMN_KEY + " text not null, "
            + Tbl_Key_Value.COLUMN_TEXT + " text not null, "
            + Tbl_Key_Value.COLUMN_VAL1 + " text not null, "
            + Tbl_Key_Value.COLUMN_VAL2 + " text not null, "
            + Tbl_Key_Value.COLUMN_FILTERS + " text not null, "
            + Tbl_Key_Value.COLUMN_FILTER_GROUP + " text not null"
            + "); "
            + "CREATE INDEX " + TABLE_NAME + "_key_idx ON " + TABLE_NAME + "(" + Tbl_Key_Value.COLUMN_KEY + ");";

    // Columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_TEXT = "text1";
    public static final String COLUMN_VAL1 = "value1";
    public static final String COLUMN_VAL2 = "value2";
    public static final String COLUMN_FILTERS = "filters";
    public static final String COLUMN_FILTER_GROUP = "filter_group";

    // creation
    public static void onCreate(SQLiteDatabase database) {
        // The create string carries two statements separated by a semicolon, and execSQL takes one
        // at a time, so the loop runs the CREATE TABLE first and the CREATE INDEX second. The
        // index needs the table to exist, so this order must stay; the empty text after the final
        // semicolon is dropped by split.
        for (String statement : DATABASE_CREATE.split(";"))
            database.execSQL(statement);
    }

    // upgrade
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns a new array of all seven columns, in the same order the table creates them.
     */
    public static String[] allColumn(){
        return new String[] { COLUMN_ID, COLUMN_KEY, COLUMN_TEXT, COLUMN_VAL1, COLUMN_VAL2, COLUMN_FILTERS, COLUMN_FILTER_GROUP };
    }
}
