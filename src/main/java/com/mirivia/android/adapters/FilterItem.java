/*
 * Holds one entry of the filter list: its key type, title, key, checked state and a changed flag.
 * FilterRowAdapter uses the key type to draw the item as a heading, a subheading or a checkbox
 * row, and getFilterModel turns it into a FiltersModel for storage.
 */
package com.mirivia.android.adapters;

import com.mirivia.android.database.model.FiltersModel;

public class FilterItem {

    private String title = null;
    private String key = null;
    private String keyType = null;
    private boolean isChecked = false;
    /**
     * Set to true when the user toggles the checkbox; nothing in this class sets it back to false.
     */
    private boolean hasChanged = false;

    public FilterItem(String keyType, String title, String key) {
        setKeyType(keyType);
        this.title = title;
        this.key = key;
    }

    public FilterItem(String keyType, String title, String key, boolean isChecked) {
        setKeyType(keyType);
        this.title = title;
        this.key = key;
        this.isChecked = isChecked;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }

    public boolean isChecked() {
        return isChecked;
    }
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getKeyType() {
        return keyType;
    }
    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }
    public boolean isHasChanged() {
        return hasChanged;
    }
    public void setHasChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
    }

    /**
     * Writes the checked state as 1 or 0, passing key and key type through unchanged.
     */
    public FiltersModel getFilterModel() {
        return new FiltersModel(isChecked?1:0, key, keyType);

    }

}
