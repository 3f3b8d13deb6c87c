/*
 * Holds one service as string fields plus an integer id and turns it into ContentValues keyed by
 * database column names. Callers fill it through the setters and then call getContentValues, which
 * maps each field to its column and passes the set through the inherited setCommonContentValues.
 * Several fields, such as the names, sort order, publish window and promo end, can only be set and
 * stored, with no getter here.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for a service.
 */
public class ServiceModel extends BaseModel {
    /**
     * Written under _id; it stays 0 from the no-argument constructor until setId is called.
     */
    private int id;
    /**
     * String fields start empty, so a fresh instance writes empty text rather than null to each
     * column; a setter passed null stores null.
     */
    private String title = "";
    private String priority = "";
    private String address = "";
    /**
     * Kept as text and written to the distance column as given; nothing here computes or formats
     * it.
     */
    private String distance = "";
    private String description = "";
    private String firstName = "";
    private String lastName = "";
    private String phone = "";
    private String mobile = "";
    private String email = "";
    private String website = "";
    private String mapLocation = "";
    private String imgUrl = "";
    private String sortOrder = "";
    private String publishStart = "";
    private String publishEnd = "";
    private String promoType = "";
    private String promoText = "";
    private String promoImg = "";
    private String promoStart = "";
    private String promoStartTime = "";
    private String promoEnd = "";

    public ServiceModel() {
    }

    public ServiceModel(int id) {
        this.id = id;
    }

    /**
     * Column names follow the field names in snake case, except mapLocation to maplocation and
     * promoStartTime to promo_starttime. The result is whatever setCommonContentValues returns
     * after receiving these entries.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("priority", priority);
        values.put("address", address);
        values.put("distance", distance);
        values.put("description", description);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("phone", phone);
        values.put("mobile", mobile);
        values.put("email", email);
        values.put("website", website);
        values.put("maplocation", mapLocation);
        values.put("img_url", imgUrl);
        values.put("sort_order", sortOrder);
        values.put("publish_start", publishStart);
        values.put("publish_end", publishEnd);
        values.put("promo_type", promoType);
        values.put("promo_text", promoText);
        values.put("promo_img", promoImg);
        values.put("promo_start", promoStart);
        values.put("promo_starttime", promoStartTime);
        values.put("promo_end", promoEnd);
        return setCommonContentValues(values);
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

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getMapLocation() {
        return mapLocation;
    }

    public void setMapLocation(String mapLocation) {
        this.mapLocation = mapLocation;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPublishStart(String publishStart) {
        this.publishStart = publishStart;
    }

    public void setPublishEnd(String publishEnd) {
        this.publishEnd = publishEnd;
    }

    public String getPromoType() {
        return promoType;
    }

    public void setPromoType(String promoType) {
        this.promoType = promoType;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public String getPromoImg() {
        return promoImg;
    }

    public void setPromoImg(String promoImg) {
        this.promoImg = promoImg;
    }

    public String getPromoStart() {
        return promoStart;
    }

    public void setPromoStart(String promoStart) {
        this.promoStart = promoStart;
    }

    public String getPromoStartTime() {
        return promoStartTime;
    }

    public void setPromoStartTime(String promoStartTime) {
        this.promoStartTime = promoStartTime;
    }

    public void setPromoEnd(String promoEnd) {
        this.promoEnd = promoEnd;
    }
}
