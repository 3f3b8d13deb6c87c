package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for simple cell styling.
 */
public class ConfSimpleCells {
    private int id;
    private String cellType = "";
    private String align = "";
    private String bgColor = "";
    private String hasShadow = "";
    private String shadowColor = "";
    private int cornerRadiusLB;
    private int cornerRadiusLT;
    private int cornerRadiusRB;
    private int cornerRadiusRT;
    private int width;
    private int height;
    private int leftMargin;
    private int rightMargin;
    private String titleAlign = "";
    private String titleColor = "";
    private String titleFont = "";
    private int titleSize;
    private String titleStyle = "";
    private String descAlign = "";
    private String descColor = "";
    private String descFont = "";
    private int descSize;
    private String descStyle = "";

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("cell_type", cellType);
        values.put("align", align);
        values.put("bg_color", bgColor);
        values.put("has_shadow", hasShadow);
        values.put("shadow_color", shadowColor);
        values.put("corner_radius_lb", cornerRadiusLB);
        values.put("corner_radius_lt", cornerRadiusLT);
        values.put("corner_radius_rb", cornerRadiusRB);
        values.put("corner_radius_rt", cornerRadiusRT);
        values.put("width", width);
        values.put("height", height);
        values.put("left_margin", leftMargin);
        values.put("right_margin", rightMargin);
        values.put("title_align", titleAlign);
        values.put("title_color", titleColor);
        values.put("title_font", titleFont);
        values.put("title_size", titleSize);
        values.put("title_style", titleStyle);
        values.put("desc_align", descAlign);
        values.put("desc_color", descColor);
        values.put("desc_font", descFont);
        values.put("desc_size", descSize);
        values.put("desc_style", descStyle);
        return values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setHasShadow(String hasShadow) {
        this.hasShadow = hasShadow;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setCornerRadiusLB(int cornerRadiusLB) {
        this.cornerRadiusLB = cornerRadiusLB;
    }

    public int getCornerRadiusLT() {
        return cornerRadiusLT;
    }

    public void setCornerRadiusLT(int cornerRadiusLT) {
        this.cornerRadiusLT = cornerRadiusLT;
    }

    public void setCornerRadiusRB(int cornerRadiusRB) {
        this.cornerRadiusRB = cornerRadiusRB;
    }

    public void setCornerRadiusRT(int cornerRadiusRT) {
        this.cornerRadiusRT = cornerRadiusRT;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public String getTitleAlign() {
        return titleAlign;
    }

    public void setTitleAlign(String titleAlign) {
        this.titleAlign = titleAlign;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(String titleFont) {
        this.titleFont = titleFont;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }

    public String getDescAlign() {
        return descAlign;
    }

    public void setDescAlign(String descAlign) {
        this.descAlign = descAlign;
    }

    public String getDescColor() {
        return descColor;
    }

    public void setDescColor(String descColor) {
        this.descColor = descColor;
    }

    public String getDescFont() {
        return descFont;
    }

    public void setDescFont(String descFont) {
        this.descFont = descFont;
    }

    public int getDescSize() {
        return descSize;
    }

    public void setDescSize(int descSize) {
        this.descSize = descSize;
    }

    public String getDescStyle() {
        return descStyle;
    }

    public void setDescStyle(String descStyle) {
        this.descStyle = descStyle;
    }
}
