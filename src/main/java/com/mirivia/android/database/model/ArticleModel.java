package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Model class for an article.
 */
public class ArticleModel extends BaseModel {
    private int id;
    private String title = "";
    private String priority = "";
    private String docLevel = "";
    private String docType = "";
    private String sortOrder = "";
    private String description = "";
    private String firstName = "";
    private String lastName = "";
    private String phone = "";
    private String mobile = "";
    private String email = "";
    private String website = "";
    private String mapLocation = "";
    private String imgUrl = "";
    private String securedLink = "";
    private String publishStart = "";
    private String publishEnd = "";
    private String promoType = "";
    private String promoText = "";
    private String promoImg = "";
    private String promoStart = "";
    private String promoStartTime = "";
    private String promoEnd = "";
    private String thumbImg = "";
    private String thumbImgType = "";
    private String brief = "";
    private String isContactUs = "";
    private String pretext = "";
    private String mapImg = "";
    private String bgImg = "";

    public ArticleModel() {
    }

    public ArticleModel(int id) {
        this.id = id;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("priority", priority);
        values.put("doc_level", docLevel);
        values.put("doc_type", docType);
        values.put("sort_order", sortOrder);
        values.put("description", description);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("phone", phone);
        values.put("mobile", mobile);
        values.put("email", email);
        values.put("website", website);
        values.put("maplocation", mapLocation);
        values.put("img_url", imgUrl);
        values.put("securedlink", securedLink);
        values.put("publish_start", publishStart);
        values.put("publish_end", publishEnd);
        values.put("promo_type", promoType);
        values.put("promo_text", promoText);
        values.put("promo_img", promoImg);
        values.put("promo_start", promoStart);
        values.put("promo_starttime", promoStartTime);
        values.put("promo_end", promoEnd);
        values.put("thumbnail", thumbImg);
        values.put("img_type", thumbImgType);
        values.put("brief", brief);
        values.put("is_contact_us", isContactUs);
        values.put("pretext", pretext);
        values.put("map_imgurl", mapImg);
        values.put("bg_imgurl", bgImg);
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

    public void setDocLevel(String docLevel) {
        this.docLevel = docLevel;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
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

    public String getSecuredLink() {
        return securedLink;
    }

    public void setSecuredLink(String securedLink) {
        this.securedLink = securedLink;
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

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public void setThumbImgType(String thumbImgType) {
        this.thumbImgType = thumbImgType;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getIsContactUs() {
        return isContactUs;
    }

    public void setIsContactUs(String isContactUs) {
        this.isContactUs = isContactUs;
    }

    public String getPretext() {
        return pretext;
    }

    public void setPretext(String pretext) {
        this.pretext = pretext;
    }

    public String getMapImg() {
        return mapImg;
    }

    public void setMapImg(String mapImg) {
        this.mapImg = mapImg;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }
}
