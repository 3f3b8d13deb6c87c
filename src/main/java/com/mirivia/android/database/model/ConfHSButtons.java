package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for a home screen button.
 */
public class ConfHSButtons {
    private int id;
    private int linkCellId;
    private int sortOrder;
    private int secType;
    private String title = "";
    private String imgUrl = "";
    private String desc = "";
    private String module = "";
    private String moduleKey = "";
    private String keyType = "";
    private String onHomeScreen = "";

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("link_cell_id", linkCellId);
        values.put("sort_order", sortOrder);
        values.put("sec_type", secType);
        values.put("title", title);
        values.put("img_url", imgUrl);
        values.put("description", desc);
        values.put("module", module);
        values.put("module_key", moduleKey);
        values.put("key_type", keyType);
        values.put("on_homescreen", onHomeScreen);
        return values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLinkCellId() {
        return linkCellId;
    }

    public void setLinkCellId(int linkCellId) {
        this.linkCellId = linkCellId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSecType() {
        return secType;
    }

    public void setSecType(int secType) {
        this.secType = secType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public void setOnHomeScreen(String onHomeScreen) {
        this.onHomeScreen = onHomeScreen;
    }
}
