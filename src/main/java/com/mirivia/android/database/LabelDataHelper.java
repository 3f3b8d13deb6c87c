/*
 * Stores and reads language labels in the lang_label table, with one label per string _id.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.table.Tbl_Lang_Labels;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the language label table.
 *
 */
public class LabelDataHelper extends DataHelper {

	/**
	 * LabelDataHelper class constructor.
	 *
	 * @param db
	 *            a SQLite database instance
	 */
	public LabelDataHelper(SQLiteDatabase db) {
		super(db);
		this.database = db;
	}

	public void insertOrUpdateLabel(String id, String label) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("label", label);

		// Checking exists() first means an existing _id is overwritten instead of inserted twice;
		// both the update and the insert write the same values.
		if (exists("lang_label", "_id", id)) {
			database.update("lang_label", values, "_id=?", new String[]{String.valueOf(id)});
		} else {
			database.insert("lang_label", null, values);
		}
	}

	public String getLabel(String id) {
		// An empty string is returned when no row has this id.
		String label = "";
		Cursor cursor = database.query("lang_label", new String[]{"label"},
				"_id=?", new String[]{id}, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			label = cursor.getString(0);
		}
		cursor.close();
		return label;
	}

	public Map<String,String> getAllLabels() {
		Map<String, String> labels = new HashMap<String, String>();
		// Columns 0 and 1 are read as id and label, so this relies on Tbl_Lang_Labels.allColumn()
		// listing those two first, in that order.
		Cursor cursor = database.query("lang_label", Tbl_Lang_Labels.allColumn(), null, null, null, null,
				null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			labels.put(cursor.getString(0), cursor.getString(1));
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return labels;
	}

}
