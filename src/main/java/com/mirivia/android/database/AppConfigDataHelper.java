package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.table.Tbl_App_Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the app configuration (colours and settings) table.
 *
 */
public class AppConfigDataHelper extends DataHelper {

	/**
	 * AppConfigDataHelper class constructor.
	 *
	 * @param db
	 *            a SQLite database instance
	 */
	public AppConfigDataHelper(SQLiteDatabase db) {
		super(db);
		this.database = db;
	}

	public void insertOrUpdateConfig(String id, String value) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("value", value);

		if (exists("app_config", "_id", id)) {
			database.update("app_config", values, "_id=?", new String[]{id});
		} else {
			database.insert("app_config", null, values);
		}
	}

	public Map<String,String> getAllConfigs() {
		Map<String, String> configs = new HashMap<String, String>();
		Cursor cursor = database.query("app_config", Tbl_App_Config.allColumn(), null, null, null, null,
				null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			configs.put(cursor.getString(0), cursor.getString(1));
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return configs;
	}

}
