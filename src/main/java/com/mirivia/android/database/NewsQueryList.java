/*
 * Holds the SQL text that NewsDataHelper turns into news queries. A list query starts from
 * ALL_NEWS_ITEMS or from a category join built in the helper. It may add SRCH_CLAUSE and then
 * ORDER_BY, so its placeholders bind in this order: any categories, today's date twice, then the
 * search pattern three times. Each related-item query takes one news id.
 */
package com.mirivia.android.database;

/**
 * This class provides static String lists of all the SQL queries to get and manipulate
 * News data.
 *
 */

public final class NewsQueryList extends BaseQueryList
{
    /* News   */

    public static final String ORDER_BY = " ORDER BY priority ASC,newsdate DESC, promo_starttime DESC, title ASC" ;

    /**
     * Each of the three placeholders gets the same pattern; for example, a search for park binds
     * %park% to all three.
     */
    public static final String SRCH_CLAUSE =    " AND ( title like ? OR " +
            "brief like ? OR newsdate_str like ? )";

    /**
     * Callers put A. before this list, which qualifies only the first column, _id, the one name
     * the news table shares with news_cat.
     */
    public static final String FLD_LIST =   "_id, title, " +
            "brief, "  +
            "description, " +
            "newsdate, newsdate_str, " +
            "publish_start, publish_end, " +
            "img_url, priority, promo_type, " +
            "phone, mobile, " +
            "email, website, maplocation, first_name, last_name, " +
            "promo_text, promo_img, promo_start, " +
            "promo_starttime, promo_end" + BaseQueryList.commonFieldList;

    /**
     * Both placeholders take today's date, so an enabled item is returned only while publish_start
     * <= today <= publish_end.
     */
    public static final String ALL_NEWS_ITEMS =  "SELECT " + FLD_LIST + " FROM news" +
            " where enabled = 1 and publish_start <= ? and publish_end >= ? ";

    /**
     * The test on C.key drops rows with no matching key_value entry. Unlike the list queries, this
     * one does not check enabled.
     */
    public static final String AVAILABLE_CATEGORIES = "SELECT DISTINCT text1 , value1 , filters FROM news" +
            " as A LEFT JOIN news_cat as B ON A._id = B._id LEFT JOIN key_value" +
            " as C on C.value1 = B.cat WHERE C.key = 'news_cat' and A.publish_start <= ? and A.publish_end >= ? " +
            " ORDER BY text1";

    /**
     * Its four placeholders bind promo_start, promo_end, publish_start and publish_end, in that
     * order.
     */
    public static final String ALL_NEWSFEED_ITEMS = "SELECT " + FLD_LIST + " FROM news" +
            " WHERE enabled = 1 and promo_text != '' " +
            "AND promo_start <= ? AND promo_end >= ? and publish_start <= ? and publish_end >= ? ; " ;


    /* News details   */

    public static final String ALL_RELATED_NEWS =  "SELECT A." + FLD_LIST + " FROM news" +
            " AS A LEFT JOIN news_news AS B" +
            " ON A._id = B.related_id WHERE B._id = ?;" ;

    // Event query
    public static final String ALL_RELATED_EVENTS = "SELECT A." + EventsQueryList.FLD_LIST + " FROM events" +
            " AS A LEFT JOIN news_events AS B" +
            " ON A._id = B.related_id WHERE B._id = ?;" ;

    // Service query
    public static final String ALL_RELATED_SERVICES = "SELECT A." + ServicesQueryList.FLD_LIST + " FROM services" +
            " AS A LEFT JOIN news_services AS B" +
            " ON A._id = B.related_id WHERE B._id = ?;" ;

    // Directory query
    public static final String ALL_RELATED_DIRECTORY = "SELECT A." + DirectoryQueryList.FLD_LIST + " FROM directory" +
            " AS A LEFT JOIN news_directory AS B" +
            " ON A._id = B.related_id WHERE B._id = ?;" ;
}
