/*
 * Holds SQL fragments for message queries, which callers join with extra clauses and bind
 * parameters to.
 */
package com.mirivia.android.database;

public final class MessageQueryList {

	public final static String FLD_LIST = "_id, enabled, title, msg, related_to, related_id, msg_date, msg_date_str, publish_start, publish_end, link, has_updates";

	public final static String ALL_MESSAGES_ITEMS = "SELECT " + FLD_LIST + " FROM messages"
			+ " where enabled = 1 and publish_start <= ? and publish_end >= ? ";
	
	/**
	 * The string ends inside an open parenthesis after "groups", so the caller must append " = ?
	 * )" or " IN (...) )"; the two date parameters are bound first.
	 */
	public final static String ALL_MESSAGES_ITEMS_USER_GROUP_BASED = "SELECT DISTINCT A." + FLD_LIST + " FROM "
	+ "messages as A LEFT JOIN messages_groups as B ON A._id = B._id"
	+ "  where enabled = 1 and publish_start <= ? and publish_end >= ? and ( groups IS NULL OR groups";

	/**
	 * Adds three parameters after the dates and groups.
	 */
	public final static String SRCH_CLAUSE = " AND ( title like ? OR msg like ? OR msg_date_str like ? )";

	public final static String ORDER_BY = " ORDER BY msg_date DESC, title ASC";
	
}
