/*
 * Holds the settings of one social feed and turns them into ContentValues keyed by column names.
 * It does not extend BaseModel, so the returned set holds just its seven columns.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for a configured social feed.
 */
public class SocialFeedModel {
    private int id;
    private String title = "";
    private String defaultUrl = "";
    private String feedType = "";
    private String feedSubType = "";
    /**
     * Integer written as a number under max_count; it stays 0 unless set.
     */
    private int maxCount;
    /**
     * Written under the feed_img_url column rather than img_url.
     */
    private String imgUrl = "";

    public SocialFeedModel() {
    }

    public SocialFeedModel(int id) {
        this.id = id;
    }

    /**
     * Fields go to snake case columns: defaultUrl to default_url, feedType to feed_type,
     * feedSubType to feed_sub_type.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("default_url", defaultUrl);
        values.put("feed_type", feedType);
        values.put("feed_sub_type", feedSubType);
        values.put("max_count", maxCount);
        values.put("feed_img_url", imgUrl);
        return values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getFeedSubType() {
        return feedSubType;
    }

    public void setFeedSubType(String feedSubType) {
        this.feedSubType = feedSubType;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
