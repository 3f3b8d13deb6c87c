/*
 * Holds one keyed entry with text, two values and filter data, and turns it into ContentValues
 * whose keys are column names. It does not extend BaseModel, so getContentValues returns exactly
 * the seven columns it fills.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for a key value entry.
 */
public class KeyValue {
    private int id;
    private String key = "";
    private String text = "";
    private String value1 = "";
    private String value2 = "";
    private String filters = "";
    private String filterGroup = "";

    /**
     * The only constructor, so every instance starts with a caller-chosen id.
     */
    public KeyValue(int id) {
        this.id = id;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("key", key);
        // The text field is stored under the column text1.
        values.put("text1", text);
        values.put("value1", value1);
        values.put("value2", value2);
        values.put("filters", filters);
        values.put("filter_group", filterGroup);
        return values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public String getFilterGroup() {
        return filterGroup;
    }

    public void setFilterGroup(String filterGroup) {
        this.filterGroup = filterGroup;
    }
}
