/*
 * Shared fields of the item models: action labels, a popup flag, an enabled flag, an update marker
 * and a heading. Subclasses fill their own ContentValues and pass it to setCommonContentValues,
 * which adds the shared columns before a row is stored.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * Base Model class.
 */
public class BaseModel {
    /**
     * Label texts for the contact and link actions; each goes to its lbl_ column in
     * setCommonContentValues, and a label never set is stored as null.
     */
    protected String phoneLbl;
    protected String mobileLbl;
    protected String smsLbl;
    protected String emailLbl;
    protected String mapLbl;
    protected String websiteLbl;
    protected String moreDetailsLbl;
    protected String disableViewPopup;
    /**
     * Written to the enabled column as an int; setEnabled checks no range.
     */
    protected int enabled;
    /**
     * Starts empty, and setItemUpdated turns null into empty, so has_updates never receives null
     * from this class.
     */
    protected String itemUpdated = "";   
    protected String heading;
    
    public int getEnabled() {
        return enabled;
    }
    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
    public String getItemUpdated() {
        return itemUpdated;
    }
    public void setItemUpdated(String itemUpdated) {
        this.itemUpdated = itemUpdated != null ? itemUpdated : "";
    }
    
    /**
     * Adds the shared columns to the given map and returns that same object, so a subclass can
     * chain the call; values already under these keys are replaced. heading is not written here,
     * so it is not stored through this method.
     */
    protected ContentValues setCommonContentValues(ContentValues values) {
        values.put("lbl_phone", phoneLbl);
        values.put("lbl_mobile", mobileLbl);
        values.put("lbl_sms", smsLbl);
        values.put("lbl_email", emailLbl);
        values.put("lbl_map", mapLbl);
        values.put("lbl_website", websiteLbl);
        values.put("lbl_moredetails", moreDetailsLbl);
        values.put("disable_viewpopup", disableViewPopup);
        values.put("enabled", enabled);
        values.put("has_updates", itemUpdated);
        return values;
    }
    
    public String getPhoneLbl() {
        return phoneLbl;
    }
    public void setPhoneLbl(String phoneLbl) {
        this.phoneLbl = phoneLbl;
    }
    
    public String getMobileLbl() {
        return mobileLbl;
    }
    public void setMobileLbl(String mobileLbl) {
        this.mobileLbl = mobileLbl;
    }
    
    public String getSmsLbl() {
        return smsLbl;
    }
    public void setSmsLbl(String smsLbl) {
        this.smsLbl = smsLbl;
    }
    
    public String getEmailLbl() {
        return emailLbl;
    }
    public void setEmailLbl(String emailLbl) {
        this.emailLbl = emailLbl;
    }
    
    public String getMapLbl() {
        return mapLbl;
    }
    public void setMapLbl(String mapLbl) {
        this.mapLbl = mapLbl;
    }
    
    public String getWebsiteLbl() {
        return websiteLbl;
    }
    public void setWebsiteLbl(String websiteLbl) {
        this.websiteLbl = websiteLbl;
    }
    
    public String getMoreDetailsLbl() {
        return moreDetailsLbl;
    }
    public void setMoreDetailsLbl(String moreDetailsLbl) {
        this.moreDetailsLbl = moreDetailsLbl;
    }
    
    public String getDisableViewPopup() {
        return disableViewPopup;
    }
    public void setDisableViewPopup(String disableViewPopup) {
        this.disableViewPopup = disableViewPopup;
    }
    
    public String getHeading() {
        return heading;
    }
    public void setHeading(String heading) {
        this.heading = heading;
    }
    
    /**
     * True only for a non-null, non-empty heading; a heading made of spaces still counts as
     * present.
     */
    public boolean hasHeading() {
        return heading != null && heading.length() > 0 ? true : false;
    }
}
