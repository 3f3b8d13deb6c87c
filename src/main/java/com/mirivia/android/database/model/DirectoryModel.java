/*
 * Holds one directory entry as string fields, all starting empty, plus an integer id, and turns it
 * into ContentValues keyed by database column names for storage. Callers fill fields through the
 * setters, call setFullTitle once the title and names are set, then read getListTitle for display
 * or getContentValues for writing. fullTitle is derived rather than set directly and is written to
 * the fulltitle column, so it must be built before getContentValues for the joined title to be
 * stored.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for a directory entry.
 */
public class DirectoryModel extends BaseModel {
    /**
     * Written under _id; it stays 0 unless given to the constructor or setId.
     */
    private int id;
    /**
     * Every String field starts as an empty string, so a fresh instance writes empty text to each
     * column and setFullTitle can trim any part; a setter that is passed null stores null.
     */
    private String title = "";
    private String priority = "";
    private String sortOrder = "";
    /**
     * Assigned only by setFullTitle, from title, firstName and lastName; none of those setters
     * refresh it.
     */
    private String fullTitle = "";
    private String address = "";
    private String description = "";
    private String fax = "";
    private String firstName = "";
    private String lastName = "";
    private String phone = "";
    private String mobile = "";
    private String email = "";
    private String website = "";
    private String mapLocation = "";
    private String facebook = "";
    private String linkedin = "";
    private String twitter = "";
    private String imgUrl = "";
    private String publishStart = "";
    private String publishEnd = "";
    private String promoType = "";
    private String promoText = "";
    private String promoImg = "";
    private String promoStart = "";
    private String promoStartTime = "";
    private String promoEnd = "";

    public DirectoryModel() {
    }

    public DirectoryModel(int id) {
        this.id = id;
    }

    /**
     * Maps every field to its column, with id as an integer under _id and some names respelled
     * (sortOrder to sort_order, fullTitle to fulltitle, mapLocation to maplocation, promoStartTime
     * to promo_starttime). The filled set is passed to the inherited setCommonContentValues, and
     * whatever that returns is the result.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("priority", priority);
        values.put("sort_order", sortOrder);
        values.put("fulltitle", fullTitle);
        values.put("address", address);
        values.put("description", description);
        values.put("fax", fax);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("phone", phone);
        values.put("mobile", mobile);
        values.put("email", email);
        values.put("website", website);
        values.put("maplocation", mapLocation);
        values.put("facebook", facebook);
        values.put("linkedin", linkedin);
        values.put("twitter", twitter);
        values.put("img_url", imgUrl);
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

    /**
     * Builds the title the lists show: the title, first name and last name that are given, in the
     * order the lists sort on.
     */
    public void setFullTitle() {
        // Each part is trimmed and kept only if it is not blank, with one space between kept
        // parts, so blank parts never leave double or edge spaces. Example: title " Dr ",
        // firstName "Ann", lastName "" gives "Dr Ann"; three blank parts give "". A null part
        // throws NullPointerException on trim.
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { title, firstName, lastName }) {
            if (part.trim().length() > 0) {
                sb.append(sb.length() > 0 ? " " : "").append(part.trim());
            }
        }
        fullTitle = sb.toString();
    }

    /**
     * The title of the entry as the lists show it, also the heading of its detail screens.
     */
    public String getListTitle() {
        // Returns "" until setFullTitle has run, since the field starts empty and only that method
        // assigns it.
        return fullTitle;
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

    /**
     * Does not rebuild fullTitle; call setFullTitle after changing title, firstName or lastName.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the same field as getListTitle.
     */
    public String getFullTitle() {
        return fullTitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFax(String fax) {
        this.fax = fax;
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

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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
