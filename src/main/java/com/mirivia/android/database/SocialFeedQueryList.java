/*
 * SQL text for the social feed tables, read by SocialFeedDataHelper: feed titles for listing and
 * label lookup, and a join of each feed with its posts.
 */
package com.mirivia.android.database;

public final class SocialFeedQueryList {
    
    public final static String SOCIALFEED_FLD_LIST = "A._id, A.title, A.default_url, A.feed_type, A.feed_sub_type, A.max_count, A.feed_img_url";
    public final static String SOCIALFEEDDATA_FLD_LIST = "B.desc, B.feed_link, B.img_url, B.msg_id, B.created_on, B.post_type, B.has_updates";
    
    public final static String CONFIGURED_FEEDS = "SELECT title, _id FROM social_feed ORDER BY title";
    public final static String CONFIGURED_FEED_BY_ID = "SELECT title FROM social_feed WHERE _id = ? ";
    /**
     * The IS NOT NULL test drops feeds that have no posts, while the helper's selected-feed query,
     * built from the same two field lists, keeps them.
     */
    public final static String ALL_SOCIAL_FEEDS = "SELECT " + SOCIALFEED_FLD_LIST + " , " + SOCIALFEEDDATA_FLD_LIST + " FROM social_feed as A LEFT JOIN social_feed_data as B ON A._id = B.feed_id WHERE B.feed_id IS NOT NULL ORDER BY A._id DESC, B.created_on DESC";
}
