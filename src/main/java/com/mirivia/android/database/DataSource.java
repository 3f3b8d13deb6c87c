/*
 * Wraps a DatabaseHelper and the writable SQLiteDatabase it opens. Callers must call open() first,
 * then use getDatabase() or begin(), commit() and end() around grouped writes. Changes are kept
 * only when commit() runs before end().
 */
package com.mirivia.android.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DataSource {
    // Database fields
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public DataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Must run before begin, commit or getDatabase; until then database is null.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        if(dbHelper != null)
            dbHelper.close();
    }

    /**
     * Returns false until open() has succeeded and after the database has been closed.
     */
    public boolean isOpen() {
        if(dbHelper == null || database == null || !database.isOpen())
            return false;
        return true;
    }

    public void begin() {
        if(database.isOpen())
            database.beginTransaction();
    }

    /**
     * Ends the transaction; Android rolls it back unless commit() was called since begin().
     */
    public void end() {
        if(database.isOpen() && database.inTransaction())
            database.endTransaction();
    }

    /**
     * Only marks the current transaction as successful; nothing is written until end() runs.
     */
    public void commit() {
        database.setTransactionSuccessful();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

}
