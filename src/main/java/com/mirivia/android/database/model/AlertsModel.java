package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for a received notification.
 */
public class AlertsModel {
    private String message = "";
    private String type = "";
    private String docId = "";
    private String date = "";

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("msg", message);
        values.put("type", type);
        values.put("id", docId);
        values.put("date", date);
        return values;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
