/*
 * Stores confSimpleCells rows by _id, writing with update when the id exists and insert otherwise.
 * getSimpleCellForIds returns cells keyed by their id as text, in cursor order, for either a
 * chosen set of ids or the whole table.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ConfSimpleCells;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfSimpleCellDataHelper extends DataHelper {
    public ConfSimpleCellDataHelper(SQLiteDatabase db) {
        super(db);
        this.database = db;
    }

    //*****  [CONF_SIMPLE_CELLS]
    public void add(ConfSimpleCells object) {
        database.insert("confSimpleCells", null, object.getContentValues());
    }

    public void update(ConfSimpleCells object) {
        database.update("confSimpleCells", object.getContentValues(),
                "_id=" + object.getId(), null);
    }

    public void insertOrUpdate(ConfSimpleCells object) {
        if(exists("confSimpleCells", "_id", ""+object.getId()))
            update(object);
        else
            add(object);
    }

    public void delete(int id) {
        database.delete("confSimpleCells", "_id = " + id, null);
    }

    /**
     * Returns the table's row count, not a key.
     */
    public int getKey() {
        return getCount("confSimpleCells");
    }

    public Map<String, ConfSimpleCells> getSimpleCellForIds(String ids){
        Map<String, ConfSimpleCells> result = new LinkedHashMap<String, ConfSimpleCells>();
        String query;

        // A null or empty ids string selects every row instead of none.
        if (ids == null || ids.length() == 0) {
            query = "SELECT * FROM confSimpleCells";
        }
        else {
            // ids is appended as raw SQL after IN, so it must be a parenthesised list such as
            // "(4,7)".
            query = "SELECT * FROM confSimpleCells where " +
                    "_id IN " + ids;
        }

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ConfSimpleCells c_simple = cursorToConfSimpleCells(cursor);
            result.put(""+cursor.getInt(cursor.getColumnIndex("_id")), c_simple);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }
}
