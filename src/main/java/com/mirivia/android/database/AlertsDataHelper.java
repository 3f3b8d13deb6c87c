package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.AlertsModel;

import java.util.ArrayList;

/**
 * Handles the table of received notifications.
 *
 */
public class AlertsDataHelper extends DataHelper {

	/**
	 * AlertsDataHelper class constructor.
	 *
	 * @param db
	 *            a SQLite database instance
	 */
	public AlertsDataHelper(SQLiteDatabase db) {
		super(db);
		this.database = db;
	}

	/**
	 * Store a received notification.
	 */
	public void addAlert(AlertsModel alert) {
		database.insert("alerts", null, alert.getContentValues());
	}

	/**
	 * Get all stored notifications, the newest first.
	 */
	public ArrayList<AlertsModel> getAllAlerts() {
		ArrayList<AlertsModel> alerts = new ArrayList<AlertsModel>();
		Cursor cursor = database.rawQuery("SELECT * FROM alerts ORDER BY date DESC", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			alerts.add(cursorToAlert(cursor));
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return alerts;
	}

}
