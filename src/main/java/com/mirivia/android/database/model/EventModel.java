/*
 * Holds one event as string fields plus an integer id and turns it into ContentValues keyed by
 * column names for storage. Besides plain access, it derives display text from the start and end
 * stamps: getDate cuts the day out of dateStart, and getTime builds a time range through
 * formatTime, honouring the allDay and noEndTime flags. Those flags count as set only when equal
 * to "1". The event date and time strings are only stored, never read back here.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model class for an event.
 */
public class EventModel extends BaseModel {
    /**
     * Written under _id; it stays 0 unless given to the constructor or setId.
     */
    private int id;
    private String title = "";
    private String priority = "";
    /**
     * Flag strings: only the exact value "1" switches on the all-day label or drops the end time;
     * "" or any other value counts as off.
     */
    private String allDay = "";
    private String noEndTime = "";
    private String brief = "";
    private String description = "";
    /**
     * Expected as yyyy-MM-dd HH:mm:ss, the pattern formatTime parses; getDate also relies on the
     * first ten characters being the day.
     */
    private String dateStart = "";
    private String dateEnd = "";
    private String location = "";
    private String imgUrl = "";
    private String eventDateStr = "";
    private String eventTimeStr = "";
    private String publishStart = "";
    private String publishEnd = "";
    private String firstName = "";
    private String lastName = "";
    private String phone = "";
    private String mobile = "";
    private String email = "";
    private String website = "";
    private String mapLocation = "";
    private String promoType = "";
    private String promoText = "";
    private String promoImg = "";
    private String promoStart = "";
    private String promoStartTime = "";
    private String promoEnd = "";

    public EventModel() {
    }

    public EventModel(int id) {
        this.id = id;
    }

    /**
     * Maps each field to its column; dateStart and dateEnd go to datetime_start and datetime_end,
     * allDay and noEndTime to allday and noendtime. The filled set passes through the inherited
     * setCommonContentValues, whose return value is the result.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("priority", priority);
        values.put("allday", allDay);
        values.put("noendtime", noEndTime);
        values.put("brief", brief);
        values.put("description", description);
        values.put("datetime_start", dateStart);
        values.put("datetime_end", dateEnd);
        values.put("location", location);
        values.put("img_url", imgUrl);
        values.put("event_date_str", eventDateStr);
        values.put("event_time_str", eventTimeStr);
        values.put("publish_start", publishStart);
        values.put("publish_end", publishEnd);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("phone", phone);
        values.put("mobile", mobile);
        values.put("email", email);
        values.put("website", website);
        values.put("maplocation", mapLocation);
        values.put("promo_type", promoType);
        values.put("promo_text", promoText);
        values.put("promo_img", promoImg);
        values.put("promo_start", promoStart);
        values.put("promo_starttime", promoStartTime);
        values.put("promo_end", promoEnd);
        return setCommonContentValues(values);
    }

    /**
     * The day of the event, as yyyy-MM-dd.
     */
    public String getDate() {
        // Takes the first ten characters, the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss stamp; a
        // dateStart shorter than ten characters, such as the empty default, throws
        // StringIndexOutOfBoundsException.
        return dateStart.substring(0, 10);
    }

    /**
     * The time of the event: the given label for an all day event, else the start time and,
     * unless the event has no end time, the end time.
     */
    public String getTime(String allDayLabel) {
        // The all-day check comes first, so an all-day event never parses its stamps.
        if (allDay.equals("1")) {
            return allDayLabel;
        }
        // Example: a start with time part 14:05:00 and an end with 16:30:00 give "2:05 PM - 4:30
        // PM"; with noEndTime "1" only "2:05 PM" is returned.
        String time = formatTime(dateStart);
        // The end is appended only when it parses, so an empty or malformed dateEnd leaves just
        // the start; a dateStart that fails to parse makes the start part empty.
        if (!noEndTime.equals("1") && formatTime(dateEnd).length() > 0) {
            time += " - " + formatTime(dateEnd);
        }
        return time;
    }

    private String formatTime(String dateTime) {
        try {
            // Input is parsed with an English locale, while the output format uses the default
            // locale, so the AM/PM marker follows the device language. Any failure, including an
            // empty or null string, is caught and yields "".
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateTime);
            return new SimpleDateFormat("h:mm a").format(date);
        } catch (Exception e) {
            return "";
        }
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

    public String getAllDay() {
        return allDay;
    }

    public void setAllDay(String allDay) {
        this.allDay = allDay;
    }

    public void setNoEndTime(String noEndTime) {
        this.noEndTime = noEndTime;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setEventDateStr(String eventDateStr) {
        this.eventDateStr = eventDateStr;
    }

    public void setEventTimeStr(String eventTimeStr) {
        this.eventTimeStr = eventTimeStr;
    }

    public void setPublishStart(String publishStart) {
        this.publishStart = publishStart;
    }

    public void setPublishEnd(String publishEnd) {
        this.publishEnd = publishEnd;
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
