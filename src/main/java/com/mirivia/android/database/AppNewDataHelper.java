package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.table.Tbl_App_New_Data;
import com.mirivia.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the new data marks. An import flags each new item with has_updates = '1' and
 * stores one row per module and category ("ALL" for the module) that got new items.
 */
public class AppNewDataHelper extends DataHelper {

    /**
     * Creates a helper working on the given database.
     */
    public AppNewDataHelper(SQLiteDatabase db) {
        super(db);
        database = db;
    }

    /**
     * This method marks a category of a module as having new items.
     *
     * @param module - module name.
     * @param key - category key, "ALL" or "GENERAL".
     */
    public void insert(String module, String key) {

        ContentValues values = new ContentValues();
        values.put("module", module);
        values.put("key", key);

        database.insertWithOnConflict("app_new_data", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * This method returns all marked categories.
     *
     * @return - list of "module#~#key" entries.
     */
    public List<String> getAllNewData() {

        List<String> newData = new ArrayList<String>();

        Cursor cursor = database.query("app_new_data", Tbl_App_New_Data.allColumn(), null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            newData.add(cursor.getString(0) + "#~#" + cursor.getString(1));
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return newData;
    }

    /**
     * This method returns the badge text of a module: only the message module
     * has one, the count of its unread messages.
     */
    public String getBadgesForModule(String module, String key, List<String> allNewData) {

        return module.equals(AppConfig.MODULE_MESSAGES) ? "" + getBadgesForMessagesModule() : "";
    }

    /**
     * This method returns the count of unread messages the message list shows.
     */
    public int getBadgesForMessagesModule() {

        Cursor cursor = new MessageDataHelper(database).getMessagesCursor("", new LabelDataHelper(database).getLabel("APP_FILTER_BASED_GROUPING"));
        int count = 0;
        while (cursor.moveToNext()) {
            if ("1".equals(cursor.getString(cursor.getColumnIndex("has_updates")))) {
                count++;
            }
        }
        cursor.close();

        return count;
    }

    /**
     * This method returns the marked categories of a module.
     *
     * @param module - module name.
     * @return - list of category keys.
     */
    public List<String> getCategories(String module) {

        List<String> categories = new ArrayList<String>();

        Cursor cursor = database.query("app_new_data", new String[] { "key" }, "module = ?", new String[] { module }, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categories.add(cursor.getString(0));
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return categories;
    }

    /**
     * This method clears the marks of the given categories of a module, of all of them when none
     * is given: the category rows and the flags of the items filed under them.
     *
     * @param module - module name.
     * @param categories - category keys the user has seen.
     */
    public void delete(String module, ArrayList<String> categories) {

        String table = getTable(module);
        String catTable = module.equals(AppConfig.MODULE_DIRECTORY) ? "dir_cat" : table + "_cat";
        ContentValues values = new ContentValues();
        values.put("has_updates", "");

        if (categories.size() == 0) {
            database.delete("app_new_data", "module = ?", new String[] { module });
            if (!module.equals(AppConfig.MODULE_NEWSFEED)) {
                database.update(table, values, null, null);
            }
        } else {
            String placeholders = makePlaceholders(categories.size());
            ArrayList<String> args = new ArrayList<String>(categories);
            args.add(0, module);
            database.delete("app_new_data", "module = ? AND key IN (" + placeholders + ")", args.toArray(new String[args.size()]));
            if (!module.equals(AppConfig.MODULE_NEWSFEED)) {
                database.update(table, values, "_id IN (SELECT _id FROM " + catTable + " WHERE cat IN (" + placeholders + "))",
                        categories.toArray(new String[categories.size()]));
            }
        }
    }

    /**
     * This method clears the flags of the given items of a module.
     *
     * @param module - module name.
     * @param ids - ids of the items the user has seen.
     */
    public void clearDocForIds(String module, String[] ids) {

        if (ids.length == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("has_updates", "");

        database.update(getTable(module), values, "_id IN (" + makePlaceholders(ids.length) + ")", ids);
    }

    /**
     * This method clears the flags of the posts of the given social feeds, of all of them when none is given.
     *
     * @param module - module name ("nf").
     * @param categories - feed ids the user has seen.
     */
    public void clearDocUnredFlagForNewsFeed(String module, ArrayList<String> categories) {

        ContentValues values = new ContentValues();
        values.put("has_updates", "");

        if (categories.size() == 0) {
            database.update("social_feed_data", values, null, null);
        } else {
            database.update("social_feed_data", values, "feed_id IN (" + makePlaceholders(categories.size()) + ")",
                    categories.toArray(new String[categories.size()]));
        }
    }

    // the table holding the items of a module
    private String getTable(String module) {

        if (module.equals(AppConfig.MODULE_ARTICLES)) {
            return "articles";
        } else if (module.equals(AppConfig.MODULE_EVENTS) || module.equals(AppConfig.MODULE_SERVICES) || module.equals(AppConfig.MODULE_MESSAGES)) {
            return module + "s";
        }
        return module;
    }
}
