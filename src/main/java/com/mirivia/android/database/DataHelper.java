/*
 * Reads rows from an SQLite database supplied by the caller and turns them into the app's model
 * objects, category maps and counts. The helper never opens or closes the database; it only runs
 * queries on it and closes every cursor it creates itself. The cursorTo methods read the cursor's
 * current row by column name and never move or close the cursor, so the caller must position it
 * and must select every column a method names. The getRelated methods run a caller-supplied query
 * with one bound id and hand each row to one of those cursorTo methods. todaysDate is computed
 * once per instance and bound to every dated category query.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.AlertsModel;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.BaseModel;
import com.mirivia.android.database.model.ConfDefaultCells;
import com.mirivia.android.database.model.ConfHSButtons;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.ConfSimpleCells;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.FiltersModel;
import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.database.model.SocialFeedModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base helper holding a shared database handle; the row-mapping and counting methods are public so
 * any caller holding an instance can use them directly.
 */
public class DataHelper {

    /**
     * Owned by whoever constructed this helper; it is reused by every query here and also handed
     * to the FiltersDataHelper created for filter checks.
     */
    protected SQLiteDatabase database;
    /**
     * Formatted once when the instance is created, using the device's default time zone, so an
     * instance kept alive past midnight keeps binding the earlier day. The zero-padded
     * year-month-day form sorts the same way as text and as dates.
     */
    protected String todaysDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    public DataHelper(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Only the id is bound as a query argument; the table and field names are joined straight into
     * the SQL text, so they must be valid identifiers supplied by code rather than by user input.
     */
    public boolean exists(String tablename, String fieldname, String id) {
        String sql = "select 1 from " + tablename + " where  "+fieldname+" = ?";
        Cursor cur = database.rawQuery(sql, new String[] { id });
        // Any matching row gives true, so duplicate keys also return true. The cursor is closed
        // before returning because only the count is needed.
        boolean exists = (cur.getCount() > 0);
        cur.close();
        return exists;
    }

    /**
     * A count(*) query always returns exactly one row, even for an empty table, so moveToFirst
     * always lands on a row and an empty table yields 0.
     */
    public int getCount(String tableName)
    {
        String query = "select count(*) from " + tableName;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * The query must return the map value in column 0 and the map key in column 1. When hasDate is
     * true it must contain exactly two placeholders, and both are bound to today's date. The
     * LinkedHashMap keeps the query's row order; if two rows share a column-1 key, the later row's
     * value replaces the earlier one but the entry keeps its first position.
     */
    public Map<String, String> getCategoryList(String query, boolean hasDate) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        Cursor cursor = null;
        if(hasDate)
            cursor = database.rawQuery(query, new String[] {todaysDate, todaysDate});
        else
            cursor = database.rawQuery(query, null);

        // For an empty result moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and an empty map is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            values.put(cursor.getString(1), cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return values;
    }

    /**
     * Same key/value layout as getCategoryList, and the query must again have exactly two
     * placeholders for today's date. Column 2 holds a comma-separated list of filter names. A row
     * is dropped if any of those names appears in the disabled list fetched for the "G" type. For
     * example, "a,b" with "b" disabled is dropped, while a null or empty list keeps the row.
     */
    protected Map<String, String> getCategoryListWithFilterValidation(String query) {
        // A new filter helper is built on the same database each call, so the disabled list always
        // reflects the table at call time.
        FiltersDataHelper filtersDataHelper = new FiltersDataHelper(database);
        ArrayList<String> disabledFilters = filtersDataHelper.getDisabledFiltersArray("G");
        Map<String, String> values = new LinkedHashMap<String, String>();
        Cursor cursor = database.rawQuery(query, new String[] {todaysDate, todaysDate});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String filters = cursor.getString(2);
            if (filters != null && !filters.equals("")) {
                // split does not trim, so "a, b" produces " b", which only matches a disabled
                // entry spelled with the same leading space.
                String[] fullList = filters.split(",");
                boolean enable = true;
                for (String fullName : fullList) {
                    // The loop keeps checking after a match. The result is the same, because
                    // enable can only turn from true to false.
                    if (disabledFilters.contains(fullName))
                        enable = false;
                }
                if (enable)
                    values.put(cursor.getString(1), cursor.getString(0));
            } else {
                values.put(cursor.getString(1), cursor.getString(0));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return values;
    }

    /**
     * Maps the current row to a NewsModel by column name. The query must select the news columns
     * used here plus the shared label and flag columns read by setCommonFields.
     */
    public NewsModel cursorToNews(Cursor cursor) {
        NewsModel news = new NewsModel();
        news.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        news.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
        news.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
        news.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        news.setNewsDate(cursor.getString(cursor.getColumnIndex("newsdate")));
        news.setNewsDateStr(cursor.getString(cursor.getColumnIndex("newsdate_str")));
        news.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));

        news.setPublishStart(cursor.getString(cursor.getColumnIndex("publish_start")));
        news.setPublishEnd(cursor.getString(cursor.getColumnIndex("publish_end")));
        news.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        news.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
        news.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        news.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
        news.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        news.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        news.setMapLocation(cursor.getString(cursor.getColumnIndex("maplocation")));

        news.setPromoType(cursor.getString(cursor.getColumnIndex("promo_type")));
        news.setPromoText(cursor.getString(cursor.getColumnIndex("promo_text")));
        news.setPromoImg(cursor.getString(cursor.getColumnIndex("promo_img")));
        news.setPromoStart(cursor.getString(cursor.getColumnIndex("promo_start")));
        news.setPromoStartTime(cursor.getString(cursor.getColumnIndex("promo_starttime")));
        news.setPromoEnd(cursor.getString(cursor.getColumnIndex("promo_end")));

        // The shared label, popup and status fields are filled last, from the same row.
        setCommonFields(news, cursor);

        return news;
    }

    /**
     * Fills the BaseModel fields shared by news, events, directory entries, services and articles.
     * Any query used with those mappers must select all ten of these columns. enabled is read as
     * an int, while has_updates stays a string.
     */
    private void setCommonFields(BaseModel model, Cursor cursor) {
        model.setDisableViewPopup(cursor.getString(cursor.getColumnIndex("disable_viewpopup")));
        model.setEmailLbl(cursor.getString(cursor.getColumnIndex("lbl_email")));
        model.setMapLbl(cursor.getString(cursor.getColumnIndex("lbl_map")));
        model.setMobileLbl(cursor.getString(cursor.getColumnIndex("lbl_mobile")));

        model.setMoreDetailsLbl(cursor.getString(cursor.getColumnIndex("lbl_moredetails")));
        model.setPhoneLbl(cursor.getString(cursor.getColumnIndex("lbl_phone")));
        model.setSmsLbl(cursor.getString(cursor.getColumnIndex("lbl_sms")));
        model.setWebsiteLbl(cursor.getString(cursor.getColumnIndex("lbl_website")));
        model.setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")));
        model.setItemUpdated(cursor.getString(cursor.getColumnIndex("has_updates")));
    }

    /**
     * Maps the current row to an EventModel. Start and end come from the datetime_start and
     * datetime_end columns, and the preformatted display strings come from separate *_str columns.
     */
    public EventModel cursorToEvent(Cursor cursor) {
        EventModel event = new EventModel();

        event.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        event.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        event.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
        event.setAllDay(cursor.getString(cursor.getColumnIndex("allday")));
        event.setNoEndTime(cursor.getString(cursor.getColumnIndex("noendtime")));
        event.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
        event.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        event.setDateStart(cursor.getString(cursor.getColumnIndex("datetime_start")));
        event.setDateEnd(cursor.getString(cursor.getColumnIndex("datetime_end")));
        event.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        event.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));

        event.setEventDateStr(cursor.getString(cursor.getColumnIndex("event_date_str")));
        event.setEventTimeStr(cursor.getString(cursor.getColumnIndex("event_time_str")));
        event.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        event.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
        event.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        event.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
        event.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        event.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        event.setMapLocation(cursor.getString(cursor.getColumnIndex("maplocation")));

        event.setPromoType(cursor.getString(cursor.getColumnIndex("promo_type")));
        event.setPromoText(cursor.getString(cursor.getColumnIndex("promo_text")));
        event.setPromoImg(cursor.getString(cursor.getColumnIndex("promo_img")));
        event.setPromoStart(cursor.getString(cursor.getColumnIndex("promo_start")));
        event.setPromoStartTime(cursor.getString(cursor.getColumnIndex("promo_starttime")));
        event.setPromoEnd(cursor.getString(cursor.getColumnIndex("promo_end")));

        setCommonFields(event, cursor);

        return event;
    }

    /**
     * Alerts carry no _id. The document id is read as text from a column named "id", and the
     * shared fields are not set.
     */
    public AlertsModel cursorToAlert(Cursor cursor) {
        AlertsModel alert = new AlertsModel();
        alert.setMessage(cursor.getString(cursor.getColumnIndex("msg")));
        alert.setType(cursor.getString(cursor.getColumnIndex("type")));
        alert.setDocId(cursor.getString(cursor.getColumnIndex("id")));
        alert.setDate(cursor.getString(cursor.getColumnIndex("date")));
        return alert;
    }

    /**
     * Does not call setCommonFields. It sets enabled and has_updates itself, so message queries
     * need no label columns.
     */
    public MessageModel cursorToMessage(Cursor cursor) {
        MessageModel message = new MessageModel();

        message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        message.setMessage(cursor.getString(cursor.getColumnIndex("msg")));
        message.setRelatedTo(cursor.getString(cursor.getColumnIndex("related_to")));
        message.setRelatedId(cursor.getString(cursor.getColumnIndex("related_id")));
        message.setMsgDate(cursor.getString(cursor.getColumnIndex("msg_date")));
        message.setMsgDateStr(cursor.getString(cursor.getColumnIndex("msg_date_str")));
        message.setPubStart(cursor.getString(cursor.getColumnIndex("publish_start")));
        message.setPubEnd(cursor.getString(cursor.getColumnIndex("publish_end")));
        message.setLink(cursor.getString(cursor.getColumnIndex("link")));
        message.setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")));
        message.setItemUpdated(cursor.getString(cursor.getColumnIndex("has_updates")));

        return message;
    }

    /**
     * Copies the three filter columns. flag is read as an int, while key and key_type stay
     * strings.
     */
    public FiltersModel cursorToFilter(Cursor cursor) {
        FiltersModel f = new FiltersModel();
        f.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
        f.setKey(cursor.getString(cursor.getColumnIndex("key")));
        f.setKey_type(cursor.getString(cursor.getColumnIndex("key_type")));
        return f;
    }

    /**
     * Maps the current row to a DirectoryModel, including fax and the three social-profile columns
     * that the other mappers do not read.
     */
    public DirectoryModel cursorToDirectory(Cursor cursor) {
        DirectoryModel directory = new DirectoryModel();

        directory.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        directory.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        directory.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
        directory.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        directory.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        directory.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        directory.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
        directory.setFax(cursor.getString(cursor.getColumnIndex("fax")));
        directory.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        directory.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
        directory.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        directory.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        directory.setMapLocation(cursor.getString(cursor.getColumnIndex("maplocation")));
        directory.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
        directory.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
        directory.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
        directory.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));

        directory.setPromoType(cursor.getString(cursor.getColumnIndex("promo_type")));
        directory.setPromoText(cursor.getString(cursor.getColumnIndex("promo_text")));
        directory.setPromoImg(cursor.getString(cursor.getColumnIndex("promo_img")));
        directory.setPromoStart(cursor.getString(cursor.getColumnIndex("promo_start")));
        directory.setPromoStartTime(cursor.getString(cursor.getColumnIndex("promo_starttime")));
        directory.setPromoEnd(cursor.getString(cursor.getColumnIndex("promo_end")));

        // Takes no argument, so whatever it builds comes from values already copied onto the
        // model. It runs after every row-specific field above has been set and before the common
        // fields.
        directory.setFullTitle();

        setCommonFields(directory, cursor);

        return directory;
    }

    /**
     * Like the other content mappers, but it also reads distance and sort_order, both kept as
     * strings.
     */
    public ServiceModel cursorToService(Cursor cursor) {
        ServiceModel service = new ServiceModel();
        service.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        service.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
        service.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        service.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        service.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
        service.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        service.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        service.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
        service.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        service.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
        service.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        service.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        service.setMapLocation(cursor.getString(cursor.getColumnIndex("maplocation")));
        service.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));

        service.setPromoType(cursor.getString(cursor.getColumnIndex("promo_type")));
        service.setPromoText(cursor.getString(cursor.getColumnIndex("promo_text")));
        service.setPromoImg(cursor.getString(cursor.getColumnIndex("promo_img")));
        service.setPromoStart(cursor.getString(cursor.getColumnIndex("promo_start")));
        service.setPromoStartTime(cursor.getString(cursor.getColumnIndex("promo_starttime")));
        service.setPromoEnd(cursor.getString(cursor.getColumnIndex("promo_end")));

        service.setSortOrder(cursor.getString(cursor.getColumnIndex("sort_order")));
        setCommonFields(service, cursor);

        return service;
    }

    /**
     * The article query must also select the thumbnail, img_type, securedlink, is_contact_us,
     * pretext and two image-URL columns, beyond the columns the other content mappers read.
     */
    public ArticleModel cursorToArticle(Cursor cursor) {
        ArticleModel article = new ArticleModel();
        article.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        article.setTitle(cursor.getString(cursor.getColumnIndex("title")));

        article.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
        article.setDocLevel(cursor.getString(cursor.getColumnIndex("doc_level")));
        article.setDocType(cursor.getString(cursor.getColumnIndex("doc_type")));
        article.setSortOrder(cursor.getString(cursor.getColumnIndex("sort_order")));

        article.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        article.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        article.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
        article.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        article.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
        article.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        article.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        article.setMapLocation(cursor.getString(cursor.getColumnIndex("maplocation")));
        article.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));
        article.setSecuredLink(cursor.getString(cursor.getColumnIndex("securedlink")));

        article.setPromoType(cursor.getString(cursor.getColumnIndex("promo_type")));
        article.setPromoText(cursor.getString(cursor.getColumnIndex("promo_text")));
        article.setPromoImg(cursor.getString(cursor.getColumnIndex("promo_img")));
        article.setPromoStart(cursor.getString(cursor.getColumnIndex("promo_start")));
        article.setPromoStartTime(cursor.getString(cursor.getColumnIndex("promo_starttime")));
        article.setPromoEnd(cursor.getString(cursor.getColumnIndex("promo_end")));

        article.setThumbImg(cursor.getString(cursor.getColumnIndex("thumbnail")));
        article.setThumbImgType(cursor.getString(cursor.getColumnIndex("img_type")));
        article.setBrief(cursor.getString(cursor.getColumnIndex("brief")));

        article.setIsContactUs(cursor.getString(cursor.getColumnIndex("is_contact_us")));
        article.setPretext(cursor.getString(cursor.getColumnIndex("pretext")));
        article.setMapImg(cursor.getString(cursor.getColumnIndex("map_imgurl")));
        article.setBgImg(cursor.getString(cursor.getColumnIndex("bg_imgurl")));

        setCommonFields(article, cursor);

        return article;
    }

    /**
     * Maps a feed definition row. The feed's image comes from feed_img_url and is stored as the
     * model's image URL. The shared fields are not set.
     */
    public SocialFeedModel cursorToSocialFeed(Cursor cursor){
        SocialFeedModel feedModel = new SocialFeedModel();
        feedModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        feedModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        feedModel.setDefaultUrl(cursor.getString(cursor.getColumnIndex("default_url")));
        feedModel.setFeedType(cursor.getString(cursor.getColumnIndex("feed_type")));
        feedModel.setMaxCount(cursor.getInt(cursor.getColumnIndex("max_count")));
        feedModel.setImgUrl(cursor.getString(cursor.getColumnIndex("feed_img_url")));
        return feedModel;
    }

    /**
     * Expects a row that carries both a post's columns and its feed's columns. The post image
     * comes from img_url and the feed image from feed_img_url, which are kept apart. The row's _id
     * is read as a string into the feed id.
     */
    public SocialFeedDataModel cursorToSocialFeedData(Cursor cursor){
        SocialFeedDataModel feedDataModel = new SocialFeedDataModel();

        feedDataModel.setFeedId(cursor.getString(cursor.getColumnIndex("_id")));
        feedDataModel.setFeedType(cursor.getString(cursor.getColumnIndex("feed_type")));
        feedDataModel.setFeedSubType(cursor.getString(cursor.getColumnIndex("feed_sub_type")));
        feedDataModel.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
        feedDataModel.setLink(cursor.getString(cursor.getColumnIndex("feed_link")));
        feedDataModel.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));
        feedDataModel.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
        feedDataModel.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
        feedDataModel.setType(cursor.getString(cursor.getColumnIndex("post_type")));

        // From here on the columns describe the owning feed rather than the individual post.
        feedDataModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        feedDataModel.setDefaultUrl(cursor.getString(cursor.getColumnIndex("default_url")));
        feedDataModel.setFeedType(cursor.getString(cursor.getColumnIndex("feed_type")));
        feedDataModel.setMaxCount(cursor.getInt(cursor.getColumnIndex("max_count")));
        feedDataModel.setFeedImgUrl(cursor.getString(cursor.getColumnIndex("feed_img_url")));

        // Only the update flag is taken from the shared fields; the label columns are not read.
        feedDataModel.setItemUpdated(cursor.getString(cursor.getColumnIndex("has_updates")));

        return feedDataModel;
    }

    /**
     * Maps a simple-cell style row. The four corner radii, the text sizes, the width, height and
     * margins are read as ints. Colours, alignment, fonts, styles and the shadow flag stay strings
     * for the model to interpret.
     */
    public ConfSimpleCells cursorToConfSimpleCells(Cursor cursor) {
        ConfSimpleCells s = new ConfSimpleCells();

        s.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        s.setCornerRadiusLB(cursor.getInt(cursor.getColumnIndex("corner_radius_lb")));
        s.setCornerRadiusLT(cursor.getInt(cursor.getColumnIndex("corner_radius_lt")));
        s.setCornerRadiusRB(cursor.getInt(cursor.getColumnIndex("corner_radius_rb")));
        s.setCornerRadiusRT(cursor.getInt(cursor.getColumnIndex("corner_radius_rt")));

        s.setTitleSize(cursor.getInt(cursor.getColumnIndex("title_size")));
        s.setDescSize(cursor.getInt(cursor.getColumnIndex("desc_size")));

        s.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        s.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        s.setLeftMargin(cursor.getInt(cursor.getColumnIndex("left_margin")));
        s.setRightMargin(cursor.getInt(cursor.getColumnIndex("right_margin")));

        s.setCellType(cursor.getString(cursor.getColumnIndex("cell_type")));
        s.setAlign(cursor.getString(cursor.getColumnIndex("align")));
        s.setBgColor(cursor.getString(cursor.getColumnIndex("bg_color")));
        s.setHasShadow(cursor.getString(cursor.getColumnIndex("has_shadow")));
        s.setShadowColor(cursor.getString(cursor.getColumnIndex("shadow_color")));

        s.setTitleAlign(cursor.getString(cursor.getColumnIndex("title_align")));
        s.setTitleColor(cursor.getString(cursor.getColumnIndex("title_color")));
        s.setTitleFont(cursor.getString(cursor.getColumnIndex("title_font")));
        s.setTitleStyle(cursor.getString(cursor.getColumnIndex("title_style")));

        s.setDescAlign(cursor.getString(cursor.getColumnIndex("desc_align")));
        s.setDescColor(cursor.getString(cursor.getColumnIndex("desc_color")));
        s.setDescFont(cursor.getString(cursor.getColumnIndex("desc_font")));
        s.setDescStyle(cursor.getString(cursor.getColumnIndex("desc_style")));

        return s;
    }

    /**
     * Maps a module-cell style row where each colour exists in four variants. The model's D, P, G
     * and S setters take the default, platinum, gold and silver columns. The title and each of the
     * three description blocks repeat the same layout: align, four colours, font, style and an int
     * size.
     */
    public ConfModuleCells cursorToConfModuleCells(Cursor cursor) {
        ConfModuleCells m = new ConfModuleCells();
        m.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        m.setCellType(cursor.getString(cursor.getColumnIndex("cell_type")));
        m.setBgColorD(cursor.getString(cursor.getColumnIndex("bgcolor_default")));
        m.setBgColorP(cursor.getString(cursor.getColumnIndex("bgcolor_platinum")));
        m.setBgColorG(cursor.getString(cursor.getColumnIndex("bgcolor_gold")));
        m.setBgColorS(cursor.getString(cursor.getColumnIndex("bgcolor_silver")));

        m.setTitleAlign(cursor.getString(cursor.getColumnIndex("title_align")));
        m.setTitleColorD(cursor.getString(cursor.getColumnIndex("title_color_d")));
        m.setTitleColorP(cursor.getString(cursor.getColumnIndex("title_color_p")));
        m.setTitleColorG(cursor.getString(cursor.getColumnIndex("title_color_g")));
        m.setTitleColorS(cursor.getString(cursor.getColumnIndex("title_color_s")));
        m.setTitleFont(cursor.getString(cursor.getColumnIndex("title_font")));
        m.setTitleStyle(cursor.getString(cursor.getColumnIndex("title_style")));
        m.setTitleSize(cursor.getInt(cursor.getColumnIndex("title_size")));

        m.setDesc1Align(cursor.getString(cursor.getColumnIndex("desc1_align")));
        m.setDesc1ColorD(cursor.getString(cursor.getColumnIndex("desc1_color_d")));
        m.setDesc1ColorP(cursor.getString(cursor.getColumnIndex("desc1_color_p")));
        m.setDesc1ColorG(cursor.getString(cursor.getColumnIndex("desc1_color_g")));
        m.setDesc1ColorS(cursor.getString(cursor.getColumnIndex("desc1_color_s")));
        m.setDesc1Font(cursor.getString(cursor.getColumnIndex("desc1_font")));
        m.setDesc1Style(cursor.getString(cursor.getColumnIndex("desc1_style")));
        m.setDesc1Size(cursor.getInt(cursor.getColumnIndex("desc1_size")));

        m.setDesc2Align(cursor.getString(cursor.getColumnIndex("desc2_align")));
        m.setDesc2ColorD(cursor.getString(cursor.getColumnIndex("desc2_color_d")));
        m.setDesc2ColorP(cursor.getString(cursor.getColumnIndex("desc2_color_p")));
        m.setDesc2ColorG(cursor.getString(cursor.getColumnIndex("desc2_color_g")));
        m.setDesc2ColorS(cursor.getString(cursor.getColumnIndex("desc2_color_s")));
        m.setDesc2Font(cursor.getString(cursor.getColumnIndex("desc2_font")));
        m.setDesc2Style(cursor.getString(cursor.getColumnIndex("desc2_style")));
        m.setDesc2Size(cursor.getInt(cursor.getColumnIndex("desc2_size")));

        m.setDesc3Align(cursor.getString(cursor.getColumnIndex("desc3_align")));
        m.setDesc3ColorD(cursor.getString(cursor.getColumnIndex("desc3_color_d")));
        m.setDesc3ColorP(cursor.getString(cursor.getColumnIndex("desc3_color_p")));
        m.setDesc3ColorG(cursor.getString(cursor.getColumnIndex("desc3_color_g")));
        m.setDesc3ColorS(cursor.getString(cursor.getColumnIndex("desc3_color_s")));
        m.setDesc3Font(cursor.getString(cursor.getColumnIndex("desc3_font")));
        m.setDesc3Style(cursor.getString(cursor.getColumnIndex("desc3_style")));
        m.setDesc3Size(cursor.getInt(cursor.getColumnIndex("desc3_size")));

        return m;
    }

    /**
     * Column names here use camel case (fgColor, bgColor, bgImage, isPatternImg), unlike the
     * snake-case names used elsewhere, so the page query must keep those exact names.
     */
    public ConfPage cursorToConfPage(Cursor cursor) {
        ConfPage page = new ConfPage();
        page.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        page.setLinkCellId(cursor.getInt(cursor.getColumnIndex("link_cell_id")));
        page.setFgcolor(cursor.getString(cursor.getColumnIndex("fgColor")));
        page.setBgcolor(cursor.getString(cursor.getColumnIndex("bgColor")));
        page.setBgimage(cursor.getString(cursor.getColumnIndex("bgImage")));
        page.setIs_pattern_img(cursor.getString(cursor.getColumnIndex("isPatternImg")));
        page.setModule(cursor.getString(cursor.getColumnIndex("module")));
        page.setModule_key(cursor.getString(cursor.getColumnIndex("module_key")));
        page.setPage_type(cursor.getString(cursor.getColumnIndex("page_type")));
        return page;
    }

    /**
     * The link cell id is read from "cell_id", whereas the page and button mappers read
     * "link_cell_id".
     */
    public ConfDefaultCells cursorToConfDefaultCells(Cursor cursor) {
        ConfDefaultCells cell = new ConfDefaultCells();
        cell.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        cell.setLinkCellId(cursor.getInt(cursor.getColumnIndex("cell_id")));
        cell.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
        cell.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));
        cell.setModule(cursor.getString(cursor.getColumnIndex("module")));
        cell.setTarget(cursor.getString(cursor.getColumnIndex("target")));
        return cell;
    }

    /**
     * Maps a home-screen button row. Sort order and sec_type are ints, and the text column
     * description is stored through setDesc.
     */
    public ConfHSButtons cursorToConfHSButtons(Cursor cursor) {
        ConfHSButtons button = new ConfHSButtons();
        button.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        button.setLinkCellId(cursor.getInt(cursor.getColumnIndex("link_cell_id")));
        button.setSortOrder(cursor.getInt(cursor.getColumnIndex("sort_order")));
        button.setSecType(cursor.getInt(cursor.getColumnIndex("sec_type")));
        button.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        button.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));
        button.setDesc(cursor.getString(cursor.getColumnIndex("description")));
        button.setModule(cursor.getString(cursor.getColumnIndex("module")));
        button.setModuleKey(cursor.getString(cursor.getColumnIndex("module_key")));
        button.setKeyType(cursor.getString(cursor.getColumnIndex("key_type")));
        button.setOnHomeScreen(cursor.getString(cursor.getColumnIndex("on_homescreen")));
        return button;
    }

    /**
     * The query must contain exactly one placeholder, which is bound to id. Returns null rather
     * than an empty list when no row matches. Otherwise each row is mapped with cursorToNews in
     * query order, and the cursor is closed before returning.
     */
    public ArrayList<NewsModel> getRelatedNews(String id, String sql) {
        ArrayList<NewsModel> relatedItems = null;
        Cursor cursor = database.rawQuery(sql, new String[] { id });
        if (cursor != null && cursor.getCount() > 0) {
            relatedItems = new ArrayList<NewsModel>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                relatedItems.add(cursorToNews(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return relatedItems;
    }
    
    /**
     * Same contract as getRelatedNews, mapping each row with cursorToEvent; returns null when
     * there are no rows.
     */
    public ArrayList<EventModel> getRelatedEvents(String id, String sql) {
        ArrayList<EventModel> relatedItems = null;
        Cursor cursor = database.rawQuery(sql, new String[] { id });
        if (cursor != null && cursor.getCount() > 0) {
        	relatedItems = new ArrayList<EventModel>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	relatedItems.add(cursorToEvent(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return relatedItems;
    }
    
    /**
     * Same contract as getRelatedNews, mapping each row with cursorToService; returns null when
     * there are no rows.
     */
    public ArrayList<ServiceModel> getRelatedServices(String id, String sql) {
        ArrayList<ServiceModel> relatedItems = null;
        Cursor cursor = database.rawQuery(sql, new String[] { id });
        if (cursor != null && cursor.getCount() > 0) {
        	relatedItems = new ArrayList<ServiceModel>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	relatedItems.add(cursorToService(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return relatedItems;
    }
    
    /**
     * Same contract as getRelatedNews, mapping each row with cursorToDirectory; returns null when
     * there are no rows.
     */
    public ArrayList<DirectoryModel> getRelatedDirectory(String id, String sql) {
        ArrayList<DirectoryModel> relatedItems = null;
        Cursor cursor = database.rawQuery(sql, new String[] { id });
        if (cursor != null && cursor.getCount() > 0) {
        	relatedItems = new ArrayList<DirectoryModel>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	relatedItems.add(cursorToDirectory(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return relatedItems;
    }

    /**
     * Builds a comma-separated list of len placeholders for an IN clause. For len 3 it writes "?"
     * and then ",?" twice, giving "?,?,?", which is 5 characters and matches the initial capacity
     * of 3*2-1. len must be at least 1: with 0 the capacity is -1 and the StringBuilder
     * constructor throws NegativeArraySizeException.
     */
    public String makePlaceholders(int len) {
        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }
}
