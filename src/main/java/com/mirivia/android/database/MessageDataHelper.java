package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.database.table.Tbl_Articles;
import com.mirivia.android.database.table.Tbl_Directory;
import com.mirivia.android.database.table.Tbl_Events;
import com.mirivia.android.database.table.Tbl_News;
import com.mirivia.android.database.table.Tbl_Services;

import java.util.ArrayList;

/**
 * Handles the message tables.
 *
 */
public class MessageDataHelper extends DataHelper {

	/**
	 * MessageDataHelper class constructor.
	 *
	 * @param db
	 *            a SQLite database instance
	 */
	public MessageDataHelper(SQLiteDatabase db) {
		super(db);
		this.database = db;
	}

	/**
	 * Add a new set of values to the database.
	 */
	public void addMessage(MessageModel message) {
		database.insert("messages", null, message.getContentValues());
	}

	/**
	 * Update an existing set of values in the database.
	 */
	public void updateMessage(MessageModel message) {
		database.update("messages", message.getContentValues(), "_id=" + message.getId(), null);
	}

	/**
	 * Insert or Update the message to the database. Existing message is updated,
	 * otherwise added.
	 *
	 * @param message
	 *            The message to be added or updated.
	 */
	public void insertOrUpdateMessage(MessageModel message) {
		if (exists("messages", "_id", message.getId() + "")) {
			updateMessage(message);
		} else {
			addMessage(message);
		}
	}

	/**
	 * Delete Message from the database.
	 *
	 * @param id
	 *            Id of the message to be deleted.
	 */
	public void deleteMessage(int id) {
		database.delete("messages", "_id = " + id, null);
	}

	/**
	 * Delete Message Filters from the database.
	 *
	 * @param id
	 *            Id of the message whose filters are deleted.
	 */
	public void deleteMessageFilters(int id) {
		// An _id can have several filter rows, and all of them are removed.
		database.delete("messages_filters", "_id = " + id, null);
	}

	/**
	 * Add Message Filter into the database.
	 *
	 * @param id
	 *            Id of the message.
	 */
	public void addMessageFilter(int id, String filter) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("filter", filter);
		database.insert("messages_filters", null, values);
	}

	/**
	 * Delete Message Groups from the database.
	 *
	 * @param id
	 *            Id of the message whose groups are deleted.
	 */
	public void deleteMessageGroups(int id) {
		// Removes every group row stored for this message _id.
		database.delete("messages_groups", "_id = " + id, null);
	}

	/**
	 * Add Message Groups into the database.
	 *
	 * @param id
	 *            Id of the message.
	 */
	public void addMessageGroup(int id, String groups) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("groups", groups);
		database.insert("messages_groups", null, values);
	}

	/**
	 * Get Message Count.
	 *
	 * @return int count of the messages in database.
	 */
	public int getMessagesCount() {
		return getCount("messages");
	}

	/**
	 * Get Messages in Cursor
	 */
	public Cursor getMessagesCursor(String query, String userGrouping) {
		Cursor cursor;
		if(userGrouping != null && userGrouping.equals("0")){
			UserGroupDataHelper userGroupHelper = new UserGroupDataHelper(database);
			ArrayList<String> userGroups = userGroupHelper.getUserGroups();
			boolean modified = false;
			if(userGroups != null){
				// Only the first "VU" is replaced by "lu", and only then is the user's group list
				// used. Otherwise messages with group "au" or no group match.
				if(userGroups.contains("VU")){
					userGroups.remove("VU");
					userGroups.add("lu");
					modified = true;
				}
			}
			if(modified){
				// One placeholder per group. With one group, a single "?" is used without calling
				// makePlaceholders.
				String placeholders = "?";
				if (userGroups != null && userGroups.size() > 1){
					placeholders = makePlaceholders(userGroups.size());
				}
				if (query != null && query.length() > 0) {
					// The term is wrapped in '%' for substring matching, so any '%' or '_' in the
					// query also acts as a wildcard.
					String searchTerm = "%" + query + "%";
					// Dates are inserted at the front so they bind before the groups. Example:
					// groups [lu, x] and query "abc" give [date, date, lu, x, %abc%, %abc%,
					// %abc%].
					userGroups.add(0,todaysDate);
					userGroups.add(0,todaysDate);
					userGroups.add(searchTerm);
					userGroups.add(searchTerm);
					userGroups.add(searchTerm);

					// ") )" closes the IN list and the "( groups IS NULL OR" opened by the base
					// query.
					cursor = database.rawQuery(MessageQueryList.ALL_MESSAGES_ITEMS_USER_GROUP_BASED + " IN ( "+ placeholders +
							") ) " + MessageQueryList.SRCH_CLAUSE + MessageQueryList.ORDER_BY, userGroups.toArray(new String[userGroups.size()]));

				}else{
					userGroups.add(0,todaysDate);
					userGroups.add(0,todaysDate);
					cursor = database.rawQuery(MessageQueryList.ALL_MESSAGES_ITEMS_USER_GROUP_BASED + " IN ( "+ placeholders +
							") ) " + MessageQueryList.ORDER_BY, userGroups.toArray(new String[userGroups.size()]));
				}
			}else{
				if (query != null && query.length() > 0) {
					String searchTerm = "%" + query + "%";
					cursor = database.rawQuery(MessageQueryList.ALL_MESSAGES_ITEMS_USER_GROUP_BASED + " = ? ) " + MessageQueryList.SRCH_CLAUSE
									+ MessageQueryList.ORDER_BY, new String[]{todaysDate, todaysDate, "au",
									searchTerm, searchTerm, searchTerm});
				}else{
					cursor = database.rawQuery(MessageQueryList.ALL_MESSAGES_ITEMS_USER_GROUP_BASED + " = ? ) " + MessageQueryList.ORDER_BY,
							new String[]{todaysDate, todaysDate, "au"});
				}
			}
		}else{
			if (query != null && query.length() > 0) {
				String searchTerm = "%" + query + "%";
				cursor = database.rawQuery(MessageQueryList.ALL_MESSAGES_ITEMS + MessageQueryList.SRCH_CLAUSE + MessageQueryList.ORDER_BY,
						new String[]{todaysDate, todaysDate, searchTerm, searchTerm, searchTerm});
			} else {
				cursor = database.rawQuery(MessageQueryList.ALL_MESSAGES_ITEMS + MessageQueryList.ORDER_BY,
						new String[]{todaysDate, todaysDate});
			}
		}
		return cursor;
	}

	/**
	 * Check If News Doc is locally Available or Not
	 */
	public boolean isNewsDocAvailable(String related_id){
		boolean isDocAvailable = false;
		Cursor cursor;
		// The seventh argument of this query overload is ORDER BY, so "1" sorts by the first
		// column and does not limit the rows.
		cursor = database.query("news", Tbl_News.allColumn(), "_id = ?", new String[]{String.valueOf(related_id)},
				null, null, "1");
		if (cursor != null && cursor.getCount() > 0) {
			isDocAvailable = true;
		}
		cursor.close();
		return isDocAvailable;
	}

	/**
	 * Check If Events Doc is locally Available or Not
	 */
	public boolean isEventDocAvailable(String related_id){
		boolean isDocAvailable = false;
		Cursor cursor;
		cursor = database.query("events", Tbl_Events.allColumn(), "_id = ?", new String[]{String.valueOf(related_id)},
				null, null, "1");
		if (cursor != null && cursor.getCount() > 0) {
			isDocAvailable = true;
		}
		cursor.close();
		return isDocAvailable;
	}

	/**
	 * Check If Contact Doc is locally Available or Not
	 */
	public boolean isContactDocAvailable(String related_id){
		boolean isDocAvailable = false;
		Cursor cursor;
		cursor = database.query("directory", Tbl_Directory.allColumn(), "_id = ?", new String[]{String.valueOf(related_id)},
				null, null, "1");
		if (cursor != null && cursor.getCount() > 0) {
			isDocAvailable = true;
		}
		cursor.close();
		return isDocAvailable;
	}

	/**
	 * Check If Service Doc is locally Available or Not
	 */
	public boolean isServiceDocAvailable(String related_id){
		boolean isDocAvailable = false;
		Cursor cursor;
		cursor = database.query("services", Tbl_Services.allColumn(), "_id = ?", new String[]{String.valueOf(related_id)},
				null, null, "1");
		if (cursor != null && cursor.getCount() > 0) {
			isDocAvailable = true;
		}
		cursor.close();
		return isDocAvailable;
	}

	/**
	 * Check If Article Doc is locally Available or Not
	 */
	public boolean isArticleDocAvailable(String related_id){
		boolean isDocAvailable = false;
		Cursor cursor;
		cursor = database.query("articles", Tbl_Articles.allColumn(), "_id = ?", new String[]{String.valueOf(related_id)},
				null, null, "1");
		if (cursor != null && cursor.getCount() > 0) {
			isDocAvailable = true;
		}
		cursor.close();
		return isDocAvailable;
	}

}
