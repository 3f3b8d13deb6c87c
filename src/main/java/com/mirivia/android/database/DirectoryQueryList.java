/*
 * Holds the SQL text that DirectoryDataHelper runs for directory items, assembled by string
 * concatenation into static constants. Callers bind the ? placeholders by position, usually with
 * the same date twice for the publish window. Constants ending in a space let callers append
 * SRCH_CLAUSE and an ORDER BY clause, while those ending in a semicolon run as they stand. The
 * related-item queries reuse the field lists of the news, events and services query classes.
 */
package com.mirivia.android.database;

public final class DirectoryQueryList extends BaseQueryList
{
   /**
    * Returns the label text1, code value1 and filters of each category used by at least one
    * directory item inside its publish window. The test on C.key in WHERE drops rows where the
    * key_value join found nothing, so categories without a key_value entry are left out; enabled
    * is not tested.
    */
   public static final String AVAILABLE_CATEGORIES = "SELECT DISTINCT text1 , value1 , filters" +
                                                     " FROM directory as A" +
                                                     " LEFT JOIN dir_cat as B ON A._id = B._id" +
                                                     " LEFT JOIN key_value as C on C.value1 = B.cat" +
                                                     " WHERE C.key = 'dir_cat' and A.publish_start <= ? and A.publish_end >= ?" +
                                                     " ORDER BY text1";

   /**
    * Starts with AND, so it has to follow an existing WHERE. orderlist is the alias defined in
    * FLD_LIST, which SQLite accepts in WHERE, and both ? take the same %text% pattern.
    */
   public static final String SRCH_CLAUSE     = " AND (orderlist like ? OR address like ? )";
   /**
    * priority always sorts ascending first, then sort_order decides, and orderlist breaks ties.
    */
   public static final String ORDER_BY_ASC    = " ORDER BY priority ASC,sort_order ASC, orderlist ASC";
   public static final String ORDER_BY_DESC   = " ORDER BY priority ASC,sort_order DESC, orderlist ASC";

   /**
    * The list has no table prefix, and a leading "A." qualifies only _id; commonFieldList follows
    * promo_end with no comma, so it has to bring its own leading comma or be empty. orderlist
    * joins title, first_name and last_name with no separator: an empty title with Ann and Lee
    * gives AnnLee. A NULL in any part makes orderlist NULL in SQLite, so it fails LIKE and sorts
    * first in ascending order.
    */
   public static final String FLD_LIST   = "_id" + ", " +
                                           "title" + ", " +
                                           "address" + ", " +
                                           "description" + ", " +
                                           "priority" +  ", " +
                                           "fulltitle" + ", " +
                                           "first_name" + ", " +
                                           "last_name" + ", " +
                                           "phone" + ", " +
                                           "mobile" + ", " +
                                           "email" + ", " +
                                           "website" + ", " +
                                           "publish_start" + ", " +
                                           "publish_end" + ", " +
                                           "maplocation" + ", " +
                                           "fax" + ", " +
                                           "facebook" + ", " +
                                           "linkedin" + ", " +
                                           "twitter" + ", " +
                                           "img_url" + ", " +
                                           "TRIM(title || first_name || last_name  ) as orderlist" + ", " +
                                           "promo_type" + ", " +
                                           "promo_text" + ", " +
                                           "promo_img" + ", " +
                                           "promo_start" + ", " +
                                           "promo_starttime" + ", " +
                                           "promo_end" +
                                           DirectoryQueryList.commonFieldList;

   /**
    * Both placeholders take today's date, so an item shows when enabled = 1 and publish_start <=
    * date <= publish_end. The trailing space lets SRCH_CLAUSE or an ORDER BY be appended.
    */
   public static final String ALL_DIR_ITEMS = "SELECT " + FLD_LIST +
                                                    " FROM directory" +
                                                    " where " + "enabled = 1" +
                                                    " and " + "publish_start" + " <= ?" +
                                                    " and " + "publish_end" + " >= ?" + " ";

   /**
    * Four placeholders are bound in order: promo_start, promo_end, publish_start, publish_end.
    * promo_text != '' drops both empty and NULL texts, since a comparison with NULL is never true.
    * The closing semicolon leaves no room for appended clauses.
    */
   public static final String ALL_DIRFEED_ITEMS = "SELECT " + FLD_LIST +
                                                  " FROM directory" +
                                                  " WHERE " + "enabled = 1" +
                                                  " and " + "promo_text" + " != ''" +
                                                  " AND " + "promo_start" + " <= ?" +
                                                  " AND " + "promo_end" + " >= ?" +
                                                  " and " + "publish_start" + " <= ?" +
                                                  " and " + "publish_end" + " >= ?" +
                                                  "  ; ";


   /**
    * LEFT JOIN plus a WHERE on B.related_id keeps only news rows linked to the bound directory id;
    * in news_directory, _id is the news item and related_id the directory.
    */
   public static final String ALL_RELATED_NEWS = "SELECT " + "A." + NewsQueryList.FLD_LIST +
                                                 " FROM news AS A" +
                                                 " LEFT JOIN news_directory AS B ON A._id = B._id" +
                                                 " WHERE " + "B.related_id" + " = ?;"
         ;
   /**
    * Same pattern over events_directory, returning the events linked to the directory id.
    */
   public static final String ALL_RELATED_EVENTS = "SELECT " + "A." + EventsQueryList.FLD_LIST +
                                                   " FROM events AS A" +
                                                   " LEFT JOIN events_directory AS B ON A._id = B._id" +
                                                   " WHERE " + "B.related_id" + " = ?;";

   public static final String ALL_RELATED_SERVICES = "SELECT " + "A." + ServicesQueryList.FLD_LIST +
                                                     " FROM services AS A" +
                                                     " LEFT JOIN services_directory AS B ON A._id = B._id" +
                                                     " WHERE " + "B.related_id" + " = ?;";

   /**
    * Here B._id is the directory that recorded the link and related_id the bound id. The result is
    * the items that listed the given item as related, not the items it listed.
    */
   public static final String ALL_RELATED_DIRECTORY = "SELECT " + "A." + DirectoryQueryList.FLD_LIST +
                                                      " FROM directory AS A" +
                                                      " LEFT JOIN directory_directory AS B ON A._id = B._id" +
                                                      " WHERE " + "B.related_id" + " = ?;";
}
