/*
 * Holds one filter setting as a flag, a key and a key_type, filled by either constructor or the
 * setters, and turns it into a database row through getContentValues.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for a filter setting.
 */
public class FiltersModel {
    private int flag;
    private String key = "";
    private String key_type = "";

    public FiltersModel() {
    }

    public FiltersModel(int flag, String key, String key_type) {
        this.flag = flag;
        this.key = key;
        this.key_type = key_type;
    }

    /**
     * Builds a new map on each call with the keys "flag", "key" and "key_type". A model made with
     * the no-argument constructor yields 0, "" and "".
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        values.put("key", key);
        values.put("key_type", key_type);
        return values;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey_type() {
        return key_type;
    }

    public void setKey_type(String key_type) {
        this.key_type = key_type;
    }
}
