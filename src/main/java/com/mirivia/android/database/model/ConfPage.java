package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for page styling.
 */
public class ConfPage {
    private int id;
    private int linkCellId;
    private String fgcolor = "";
    private String bgcolor = "";
    private String bgimage = "";
    private String is_pattern_img = "";
    private String module = "";
    private String module_key = "";
    private String page_type = "";

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("link_cell_id", linkCellId);
        values.put("fgColor", fgcolor);
        values.put("bgColor", bgcolor);
        values.put("bgImage", bgimage);
        values.put("isPatternImg", is_pattern_img);
        values.put("module", module);
        values.put("module_key", module_key);
        values.put("page_type", page_type);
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

    public String getFgcolor() {
        return fgcolor;
    }

    public void setFgcolor(String fgcolor) {
        this.fgcolor = fgcolor;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getBgimage() {
        return bgimage;
    }

    public void setBgimage(String bgimage) {
        this.bgimage = bgimage;
    }

    public void setIs_pattern_img(String is_pattern_img) {
        this.is_pattern_img = is_pattern_img;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setModule_key(String module_key) {
        this.module_key = module_key;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }
}
