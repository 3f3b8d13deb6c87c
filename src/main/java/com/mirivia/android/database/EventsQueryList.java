/*
 * Holds SQL text for the event screens, built once by string concatenation. EventsDataHelper
 * appends search clauses and ORDER_BY, then binds values in the order the ? appear. Most event
 * queries keep only enabled rows whose publish_start and publish_end surround a bound date, so
 * callers pass the same date twice. FLD_LIST ends with commonFieldList from BaseQueryList, so
 * every event select also returns those shared columns.
 */
package com.mirivia.android.database;

public final class EventsQueryList  extends BaseQueryList
{
	/**
	 * Yields each event's start day as the first ten characters of datetime_start; the two ? are
	 * the publish-window date.
	 */
	public static final String ALL_DATES_FOR_EVENTS_ITEMS = "SELECT DISTINCT SUBSTR(datetime_start,1,10) FROM events where enabled = 1 and publish_start <= ? and publish_end >= ? ";
	/**
	 * key_value rows with key 'event_cat' give the label (text1) and filters for each category
	 * code that a published event uses, matched on C.value1 = B.cat.
	 */
	public final static String AVAILABLE_CATEGORIES = "SELECT DISTINCT text1 , value1 , filters FROM events as A LEFT JOIN " +
            "events_cat as B ON A._id = B._id" +
            " LEFT JOIN key_value as C on C.value1 = B.cat" +
            " WHERE C.key = 'event_cat' AND A.publish_start <= ? " +
            "and A.publish_end >= ? ORDER BY text1";
	/**
	 * Appended last to each query; datetime_start is ordered as text.
	 */
	public final static String ORDER_BY =  " ORDER BY datetime_start ASC";
	public final static String SRCH_CLAUSE = " AND (title like ? OR " +
			"brief like ? OR " +
			"location like ? OR " +
			"event_date_str like ? OR " +
			"event_time_str like ? )";
	
	/**
	 * allday = '1' takes no value, so this and SRCH_CLAUSE both need five bound patterns.
	 */
	public final static String SRCH_CLAUSE_ALL_DAY = " AND (allday = '1' OR " +
			"title like ? OR " +
			"brief like ? OR " +
			"location like ? OR " +
			"event_date_str like ? OR " +
			"event_time_str like ? )";
	
	/**
	 * The _1 variants drop event_date_str and take four patterns; only the single-date query uses
	 * them.
	 */
	public final static String SRCH_CLAUSE_1 = " AND (title like ? OR " +
			"brief like ? OR " +
			"location like ? OR " +
			"event_time_str like ? )";

	public final static String SRCH_CLAUSE_ALL_DAY_1 = " AND (allday = '1' OR " + 
			"title like ? OR " +
			"brief like ? OR " +
			"location like ? OR " +
			"event_time_str like ? )";
	
	/**
	 * Callers prefix this list with "A." in joins, which qualifies only _id, the column that
	 * events shares with events_cat.
	 */
	public final static String FLD_LIST =  "_id, " +
            "title, " +
            "brief, " +
            "allday, " +
            "noendtime, " +
            "priority, " +
            "description, " +
            "datetime_start, " +
            "datetime_end, " +
            "event_date_str, " +
            "event_time_str, " +
            "location, " +
            "publish_start, " +
            "publish_end, " +
            "first_name, " +
            "last_name, " +
            "phone, " +
            "mobile, " +
            "email, " +
            "website, " +
            "maplocation, " +
            "img_url, " +
            "promo_type, " +
            "promo_text, " +
            "promo_img, " +
            "promo_start, " +
            "promo_starttime, " +
            "promo_end" + 
			commonFieldList;
	
	public final static String ALL_EVENTS_ITEMS = "SELECT " + FLD_LIST + " FROM events where enabled = 1 and publish_start <= ? and publish_end >= ? ";
	/**
	 * A start-day floor comes before the publish checks, so its three ? all take today's date in
	 * that order.
	 */
	public final static String ALL_CURRENT_EVENTS_ITEMS = "SELECT " + FLD_LIST + " FROM events where enabled = 1 and SUBSTR(datetime_start,1,10) >= ? and publish_start <= ? and publish_end >= ? ";
	/**
	 * Selects events with non-empty promo text whose promo window and publish window both include
	 * the bound dates; four ?, and the trailing semicolon leaves nothing to append.
	 */
	public final static String ALL_EVENTSFEED_ITEMS = "SELECT " + FLD_LIST + " FROM events WHERE "
			+ "enabled = 1 AND "
			+ "promo_text != '' AND "
			+ "promo_start <= ? AND "
			+ "promo_end >= ? AND " 
			+ "publish_start <= ? and " 
			+ "publish_end >= ?  ; ";
	/**
	 * The LIKE ? takes a day prefix followed by '%', such as D%, so every start time on that day
	 * matches.
	 */
	public final static String ALL_EVENTS_ITEMS_FOR_DATE = "SELECT " + FLD_LIST + " FROM events WHERE "
			+ "enabled = 1 and "
			+ "datetime_start LIKE ?  AND " 
			+ "publish_start <= ? and " 
			+ "publish_end >= ? ";
	/**
	 * news_events keeps the news item in _id and the event in related_id, so the event id binds to
	 * related_id here, while the other related queries bind it to B._id.
	 */
	public final static String ALL_RELATED_NEWS = "SELECT A." + NewsQueryList.FLD_LIST 
			+ " FROM news" 
			+ " AS A LEFT JOIN news_events AS B ON A._id = B._id"
			+ " WHERE B.related_id = ?;";
	public final static String ALL_RELATED_EVENTS = "SELECT A." + EventsQueryList.FLD_LIST 
			+ " FROM events" 
			+ " AS A LEFT JOIN events_events AS B ON A._id = B.related_id"
			+ " WHERE B._id = ?;";
	public final static String ALL_RELATED_SERVICES = "SELECT A." + ServicesQueryList.FLD_LIST 
			+ " FROM services" 
			+ " AS A LEFT JOIN events_services AS B ON A._id = B.related_id"
			+ " WHERE B._id = ?;";
	public final static String ALL_RELATED_DIRECTORY = "SELECT A." + DirectoryQueryList.FLD_LIST 
			+ " FROM directory" 
			+ " AS A LEFT JOIN events_directory AS B ON A._id = B.related_id"
			+ " WHERE B._id = ?;";
}
