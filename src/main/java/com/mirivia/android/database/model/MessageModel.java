/*
 * Holds one message as string fields plus an integer id and turns it into ContentValues keyed by
 * column names. getContentValues writes the inherited enabled and itemUpdated fields itself, under
 * enabled and has_updates, and returns its own set rather than calling setCommonContentValues as
 * DirectoryModel, EventModel and ServiceModel do.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for a message.
 */
public class MessageModel extends BaseModel {
    /**
     * Written under _id; it stays 0 unless given to the constructor or setId.
     */
    private int id;
    private String title = "";
    private String message = "";
    private String relatedTo = "";
    private String relatedId = "";
    private String msgDate = "";
    private String msgDateStr = "";
    /**
     * Only set and stored; no getter reads them back.
     */
    private String pubStart = "";
    private String pubEnd = "";
    private String link = "";

    public MessageModel() {
    }

    public MessageModel(int id) {
        this.id = id;
    }

    /**
     * Java names differ from columns here: message goes to msg, and pubStart and pubEnd go to
     * publish_start and publish_end.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("msg", message);
        values.put("related_to", relatedTo);
        values.put("related_id", relatedId);
        values.put("msg_date", msgDate);
        values.put("msg_date_str", msgDateStr);
        values.put("publish_start", pubStart);
        values.put("publish_end", pubEnd);
        values.put("link", link);
        values.put("enabled", enabled);
        values.put("has_updates", itemUpdated);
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRelatedTo() {
        return relatedTo;
    }

    public void setRelatedTo(String relatedTo) {
        this.relatedTo = relatedTo;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }

    public String getMsgDateStr() {
        return msgDateStr;
    }

    public void setMsgDateStr(String msgDateStr) {
        this.msgDateStr = msgDateStr;
    }

    public void setPubStart(String pubStart) {
        this.pubStart = pubStart;
    }

    public void setPubEnd(String pubEnd) {
        this.pubEnd = pubEnd;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
