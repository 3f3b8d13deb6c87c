/*
 * Holds one post from a news feed, together with fields named like those of SocialFeedModel, and
 * turns the post part into ContentValues for storage. getContentValues writes only the post fields
 * and the inherited itemUpdated flag; title, defaultUrl, maxCount, feedImgUrl, feedSubType,
 * priority and sortKey stay in memory. setSortKey must run before getSortKey, which returns null
 * until then, and it reads priority and createdOn as they stand at that moment.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for a news feed post.
 */
public class SocialFeedDataModel extends BaseModel {
    private String msgId = "";
    private String feedId = "";
    private String feedType = "";
    private String desc = "";
    private String link = "";
    private String createdOn = "";
    private String type = "";
    private String imgUrl = "";
    /**
     * Unlike the fields above, these start as null, not as empty strings.
     */
    private String title;
    private String defaultUrl;
    private int maxCount;
    private String feedImgUrl;
    private String feedSubType;
    private String priority;
    private String sortKey;

    /**
     * No _id is written; link and type go to feed_link and post_type, and itemUpdated to
     * has_updates.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        values.put("feed_id", feedId);
        values.put("feed_type", feedType);
        values.put("desc", desc);
        values.put("feed_link", link);
        values.put("created_on", createdOn);
        values.put("post_type", type);
        values.put("img_url", imgUrl);
        values.put("has_updates", itemUpdated);
        return values;
    }

    /**
     * Builds the key the news feed is sorted on, highest first: the creation date, led by the
     * priority rank when sorting by priority (priority 1 ranks first, no priority last).
     */
    public void setSortKey(boolean usePriority) {
        // Ranks invert the priority so that a descending sort puts priority 1 first: 1 gives 3, 2
        // gives 2, 3 gives 1, and anything else, null included, gives 0. The checks call equals on
        // the literal, so a null priority does not throw. Example: priority "2" with createdOn c
        // gives "2" followed by c when usePriority is true, and just c when false. Being a single
        // leading digit, the rank decides a string comparison before any createdOn difference
        // does.
        String rank = "0";
        if ("1".equals(priority)) {
            rank = "3";
        } else if ("2".equals(priority)) {
            rank = "2";
        } else if ("3".equals(priority)) {
            rank = "1";
        }
        sortKey = (usePriority ? rank : "") + createdOn;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getFeedImgUrl() {
        return feedImgUrl;
    }

    public void setFeedImgUrl(String feedImgUrl) {
        this.feedImgUrl = feedImgUrl;
    }

    public String getFeedSubType() {
        return feedSubType;
    }

    public void setFeedSubType(String feedSubType) {
        this.feedSubType = feedSubType;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getSortKey() {
        return sortKey;
    }
}
