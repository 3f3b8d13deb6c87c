/*
 * Stores and reads rows of the confModuleCells table, keyed by _id. Writes choose between update
 * and insert by checking whether the id exists. A single cell can be fetched by its id.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ConfModuleCells;

public class ConfModuleCellDataHelper extends DataHelper {
    public ConfModuleCellDataHelper(SQLiteDatabase db) {
        super(db);
        this.database = db;
    }

    //*****  [CONF_MODULE_CELLS]
    public void add(ConfModuleCells object) {
        database.insert("confModuleCells", null, object.getContentValues());
    }

    public void update(ConfModuleCells object) {
        database.update("confModuleCells", object.getContentValues(),
                "_id=" + object.getId(), null);
    }

    public void insertOrUpdate(ConfModuleCells object) {
        if(exists("confModuleCells", "_id", ""+object.getId()))
            update(object);
        else
            add(object);
    }

    public void delete(int id) {
        database.delete("confModuleCells", "_id = " + id, null);
    }

    /**
     * Returns the table's row count, not a key.
     */
    public int getKey() {
        return getCount("confModuleCells");
    }

    /**
     * Returns null when no row has this id; if several rows matched, the loop keeps the last one.
     */
    public ConfModuleCells getModuleCellForId(int id){

        ConfModuleCells cell = null;
        String query = "SELECT * FROM confModuleCells where " +
                       "_id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            cell = cursorToConfModuleCells(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return cell;
    }
}
