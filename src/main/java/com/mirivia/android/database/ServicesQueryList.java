/*
 * Holds the SQL text that ServiceDataHelper turns into service queries. getAllServices starts from
 * ALL_SERVICE_ITEMS or its own category join. It may add SRCH_CLAUSE and always ends with
 * ORDER_BY_ASC or ORDER_BY_DESC. Its placeholders bind any categories first, then today's date
 * twice, then the search pattern three times. Each related-item query takes one service id.
 */
package com.mirivia.android.database;

/**
 * This class provides static String lists of all the SQL queries to get and manipulate
 * Services data.
 *
 */

public final class ServicesQueryList extends BaseQueryList
{

    /* Services   */

    public static final String ORDER_BY_ASC = " ORDER BY priority ASC,sort_order ASC,title ASC" ;
    /**
     * Chosen when sortOrder is "0". Only sort_order changes direction; priority and title stay
     * ascending.
     */
    public static final String ORDER_BY_DESC = " ORDER BY priority ASC,sort_order DESC,title ASC" ;

    /**
     * Each placeholder gets the same %query% pattern, so a search for main matches it anywhere in
     * title, address or distance.
     */
    public static final String SRCH_CLAUSE =    " AND ( title like ? OR address like ? OR distance like ? )";

    /**
     * The A. that callers put in front qualifies only _id, which is also a column of services_cat.
     */
    public static final String FLD_LIST = "_id, title, " +
            "address, priority, "  +
            "description, distance, " +
            "first_name, last_name, " +
            "phone, mobile, " +
            "email, sort_order, " +
            "website, " +
            "maplocation, " +
            "publish_start, publish_end, " +
            "img_url, promo_type, " +
            "promo_text, promo_img, " +
            "promo_start, promo_starttime, promo_end" +
            BaseQueryList.commonFieldList;

    /**
     * Used when no categories are given; both placeholders take today's date.
     */
    public static final String ALL_SERVICE_ITEMS =  "SELECT " + FLD_LIST +
            " FROM services" +
            " where enabled = 1 and publish_start <= ? and publish_end >= ? ";

    /**
     * Returns the key_value entries keyed 'service_cat' that match a category of a service inside
     * its publish window.
     */
    public static final String AVAILABLE_CATEGORIES = "SELECT DISTINCT text1 , value1 , filters FROM services" +
            " as A LEFT JOIN services_cat as B ON A._id = B._id LEFT JOIN key_value" +
            " as C on C.value1 = B.cat WHERE C.key = 'service_cat' AND A.publish_start <= ? and A.publish_end >= ?" +
            " ORDER BY text1";

    /**
     * Its placeholders bind promo_start, promo_end, publish_start and publish_end, in that order.
     */
    public static final String ALL_SERVICEFEED_ITEMS = "SELECT " + FLD_LIST + " FROM services" +
            " WHERE enabled = 1 and promo_text != '' " +
            "AND promo_start <= ? AND promo_end >= ? and " +
            "publish_start <= ? and publish_end >= ?  ; " ;



    // ------------ Related articles ------------------------

    // News query
    public static final String ALL_RELATED_NEWS =  "SELECT A."  + NewsQueryList.FLD_LIST + " FROM news" +
            " AS A LEFT JOIN news_services AS B" +
            " ON A._id = B._id WHERE B.related_id = ?;" ;

    /**
     * addServicesRelatedEvents stores the event id in _id and the service id in related_id, so
     * this query matches the service id against related_id. services_directory stores the two ids
     * the other way round, so ALL_RELATED_DIRECTORY uses the reversed columns.
     */
    public static final String ALL_RELATED_EVENTS = "SELECT A." + EventsQueryList.FLD_LIST + " FROM events" +
            " AS A LEFT JOIN events_services AS B" +
            " ON A._id = B._id WHERE B.related_id = ?;" ;

    // Service query
    public static final String ALL_RELATED_SERVICES =  "SELECT A." + FLD_LIST + " FROM services" +
            " AS A LEFT JOIN services_services AS B" +
            " ON A._id = B._id WHERE B.related_id = ?;" ;

    // Directory query
    public static final String ALL_RELATED_DIRECTORY = "SELECT A." + DirectoryQueryList.FLD_LIST + " FROM directory" +
            " AS A LEFT JOIN services_directory AS B" +
            " ON A._id = B.related_id WHERE B._id = ?;" ;
}
