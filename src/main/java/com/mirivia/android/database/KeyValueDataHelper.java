package com.mirivia.android.database;

import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.KeyValue;

/**
 * Stores key_value rows identified by _id.
 */
public class KeyValueDataHelper extends DataHelper {

	/**
	 * KeyValueDataHelper class constructor.
	 *
	 * @param db
	 *            a SQLite database instance
	 */
	public KeyValueDataHelper(SQLiteDatabase db) {
		super(db);
		this.database = db;
	}

	/**
	 * Add a new set of values to the database.
	 */
	public void addKeyValue(KeyValue key_value) {
		database.insert("key_value", null, key_value.getContentValues());
	}

	/**
	 * Update an existing set of values in the database.
	 */
	public void updateKeyValue(KeyValue key_value) {
		// Matches on _id only and writes every column present in the model's content values.
		database.update("key_value", key_value.getContentValues(), "_id=" + key_value.getId(), null);
	}

	/**
	 * Insert or Update the KeyValue to the database. Existing KeyValue is updated,
	 * otherwise added.
	 *
	 * @param key_value
	 *            The KeyValue to be added or updated.
	 */
	public void insertOrUpdateKeyValue(KeyValue key_value) {
		// The _id decides between update and insert. These are two separate statements, not a
		// single upsert.
		if (exists("key_value", "_id", key_value.getId() + "")) {
			updateKeyValue(key_value);
		} else {
			addKeyValue(key_value);
		}
	}

	/**
	 * Delete KeyValue from the database.
	 *
	 * @param id
	 *            Id of the KeyValue to be deleted.
	 */
	public void deleteKeyValue(int id) {
		database.delete("key_value", "_id = " + id, null);
	}

	/**
	 * Get KeyValue Count.
	 *
	 * @return int count of the key values in database.
	 */
	public int getKeyValueCount() {
		return getCount("key_value");
	}

}
