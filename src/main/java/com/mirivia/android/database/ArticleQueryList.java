/*
 * Holds the SQL text used to read articles and the news, events, services and directory rows
 * linked to an article. Each query selects the same column list, and every '?' is bound by the
 * caller in the order it appears. The article queries keep only enabled rows whose publish window
 * contains the bound values. The related-item queries go through link tables keyed by the article
 * id and use the column lists of the other query classes.
 */
package com.mirivia.android.database;

public final class ArticleQueryList extends BaseQueryList {
	/**
	 * Column list shared by every article query; commonFieldList starts with a comma, so appending
	 * it right after bg_imgurl yields one comma-separated list.
	 */
	public final static String FLD_LIST = "_id, title, doc_type, doc_level, sort_order, priority, "
                                        + "securedlink, description, first_name, last_name, phone, mobile, "
                                        + "maplocation, email, website, publish_start, publish_end, img_url, "
                                        + "promo_type, promo_text, promo_img, promo_start, promo_starttime, promo_end, "
                                        + "thumbnail, img_type, brief, is_contact_us, pretext, map_imgurl, bg_imgurl"
                                        + commonFieldList;

	/**
	 * Top-level (doc_level 'R') enabled articles. The first bound value is checked against
	 * publish_start and the second against publish_end, so passing the same moment twice keeps
	 * articles published at that moment. Results are ordered by sort_order.
	 */
	public final static String ALL_HOME_ARTICLES = "SELECT " 
                                                 + FLD_LIST 
                                                 + " FROM articles"  
                                                 + " WHERE enabled = 1 " 
                                                 + " AND doc_level = 'R' " 
                                                 + " AND publish_start <= ? and publish_end >= ?"
                                                 + " ORDER BY sort_order ASC";  
	
	/**
	 * Same filter and order as ALL_HOME_ARTICLES but without the doc_level test, so articles at
	 * every level are returned.
	 */
	public final static String ALL_ARTICLES_ITEMS = "SELECT " 
                                                  + FLD_LIST 
                                                  + " FROM articles"  
                                                  + " where enabled = 1 "
                                                  + " AND publish_start <= ? and publish_end >= ? ORDER BY "
                                                  + "sort_order ASC";
	
	/**
	 * Four values are bound in order: promo_start bound, promo_end bound, publish_start bound,
	 * publish_end bound. The test promo_text != '' drops empty and NULL promo texts. There is no
	 * ORDER BY, so row order is left to SQLite.
	 */
	public final static String ALL_ARTICLESFEED_ITEMS = "SELECT " 
                                                  + FLD_LIST 
                                                  + " FROM articles"  
                                                  + " WHERE enabled = 1 "
                                                  + " AND promo_text != '' AND "  
                                                  + "promo_start <= ? AND promo_end >= ? "
                                                  + "AND publish_start <= ? and publish_end >= ? ; ";
												
	
	/**
	 * Bound values are the source article id, then the two publish bounds. article_articles maps
	 * an article (_id) to each related article (related_id). Because the WHERE tests columns of B,
	 * link rows with no matching article are dropped even though the join is a LEFT JOIN.
	 */
	public static final String ALL_RELATED_ARTICLES = "SELECT  B." 
									   + FLD_LIST + " "
                                       + " FROM article_articles as A"
                                       + " LEFT JOIN articles as B ON A.related_id"
                                       + " = B._id"
                                       + " WHERE B.enabled = 1 "
                                       + " AND A._id = ? "
                                       + " AND B.publish_start <= ? AND B.publish_end >= ?"
                                       + " ORDER BY B.sort_order ASC";                                                                     	
	
										   /**
										    * One bound value, the article id, matched against the
										    * link table's _id; related_id points at the linked
										    * news row. The three queries below follow the same
										    * pattern for events, services and directory entries.
										    */
										   public static final String ALL_RELATED_NEWS = "SELECT A." +
		NewsQueryList.FLD_LIST
		+ " FROM news AS A"
		+ " LEFT JOIN artivle_news AS B ON A._id = B.related_id"
		+ " WHERE B._id = ?;";

			public static final String ALL_RELATED_EVENTS = "SELECT A." +
				EventsQueryList.FLD_LIST
				+ " FROM events AS A"
				+ " LEFT JOIN article_events AS B ON A._id = B.related_id"
				+ " WHERE B._id = ?;";

				public static final String ALL_RELATED_SERVICES = "SELECT A." +
					ServicesQueryList.FLD_LIST
					+ " FROM services AS A"
					+ " LEFT JOIN article_services AS B ON A._id = B.related_id"
					+ " WHERE B._id = ?;";

					public static final String ALL_RELATED_DIRECTORY = "SELECT A." +
						DirectoryQueryList.FLD_LIST
						+ " FROM directory AS A"
						+ " LEFT JOIN article_directory AS B ON A._id = B.related_id"
						+ " WHERE B._id = ?;";
}
