package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for a default cell.
 */
public class ConfDefaultCells {
    private int id;
    private int linkCellId;
    private String desc = "";
    private String imgUrl = "";
    private String module = "";
    private String target = "";

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("cell_id", linkCellId);
        values.put("desc", desc);
        values.put("img_url", imgUrl);
        values.put("module", module);
        values.put("target", target);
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
