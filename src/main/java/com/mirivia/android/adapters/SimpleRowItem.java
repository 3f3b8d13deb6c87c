package com.mirivia.android.adapters;

import android.graphics.Bitmap;

import com.mirivia.android.database.model.ConfSimpleCells;

public class SimpleRowItem {

    private String title = null;
    private String module = null;
    private String desc = null;
    private String viewDesc = null;
    private String linkType = null;
    private String target = "";
    private String badge = "";
    private Bitmap thumbnail = null;
    private Bitmap bgImage = null;
    private ConfSimpleCells cellConfig = null;
    private boolean isHeader = false;
    private boolean isFooter = false;
    private boolean advancesConfig = false;

    public SimpleRowItem() {
    }

    public SimpleRowItem(String title, String module) {
        this.title = title;
        this.module = module;
    }

    public SimpleRowItem(String title, String module, boolean advancesConfig) {
        this.title = title;
        this.module = module;
        this.advancesConfig = advancesConfig;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getModule() {
        return module;
    }
    public void setModule(String module) {
        this.module = module;
    }

    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getViewDesc() {
        return viewDesc;
    }
    public void setViewDesc(String viewDesc) {
        this.viewDesc = viewDesc;
    }

    public String getLinkType() {
        return linkType;
    }
    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getTarget() {
        return target;
    }
    public void setTarget(String target) {
        this.target = target;
    }

    public String getBadge() {
        return badge;
    }
    public void setBadge(String badge) {
        this.badge = badge;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Bitmap getBgImage() {
        return bgImage;
    }

    public ConfSimpleCells getCellConfig() {
        return cellConfig;
    }
    public void setCellConfig(ConfSimpleCells cellConfig) {
        this.cellConfig = cellConfig;
    }

    public boolean isHeader() {
        return isHeader;
    }
    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public boolean isFooter() {
        return isFooter;
    }
    public void setFooter(boolean isFooter) {
        this.isFooter = isFooter;
    }

    public boolean isAdvancesConfig() {
        return advancesConfig;
    }
    public void setAdvancesConfig(boolean advancesConfig) {
        this.advancesConfig = advancesConfig;
    }

}
