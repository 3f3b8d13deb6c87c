/*
 * Reads and writes directory items and the side tables attached to them, through the database
 * handle held by the inherited DataHelper base. Writers come in delete/add pairs keyed by the
 * directory id, so replacing an item's categories, filters or links means one delete call followed
 * by one add call per value, while insertOrUpdateDirectory chooses insert or update for the item
 * row itself. Readers build SQL from the constants in DirectoryQueryList and bind the inherited
 * todaysDate value, so only items inside their publish window come back. Shared work such as
 * category maps and related-item lookups goes to inherited methods.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.table.Tbl_Directory;

import java.util.ArrayList;
import java.util.Map;

public class DirectoryDataHelper extends DataHelper
{
   /**
    * The inherited database field is set here as well as being passed to the DataHelper
    * constructor, so every query in this class runs on the handle the caller supplied.
    */
   public DirectoryDataHelper(SQLiteDatabase database)
   {
      super(database);
      this.database = database;
   }

   public void addDirectory(DirectoryModel dir)
   {
      // Row values come from the model's getContentValues, so any column change belongs in the
      // model rather than here.
      database.insert("directory", null, dir.getContentValues());
   }

   public void updateDirectory(DirectoryModel dir)
   {
      // Matches the row by the model's id written straight into the WHERE text; every column
      // supplied by getContentValues is overwritten on that row.
      database.update("directory", dir.getContentValues(), "_id=" + dir.getId(), null);
   }

   public void insertOrUpdateDirectory(DirectoryModel dir)
   {
      // The id is turned into a string for exists. When a row with that _id is found the model
      // overwrites it, so saving the same item twice leaves one row instead of two.
      if (exists("directory", "_id", dir.getId() + "")) {
         updateDirectory(dir);
      } else {
         addDirectory(dir);
      }
   }

   /**
    * Deletes the directory item and its categories
    *
    * @param directoryId - ID for directory item to delete
    */
   public void deleteDirectory(int directoryId)
   {
      // Only the item row and its dir_cat rows are removed; dir_filters and the link tables keep
      // their rows until their own delete methods are called.
      database.delete("directory", "_id = " + directoryId, null);
      deleteDirectoryCategories(directoryId);
   }

   public void getAllDirectory()
   {
      Cursor cursor = database.query("directory", Tbl_Directory.allColumn(),
                                     null,
                                     null, null, null, null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
         cursor.moveToNext();
      }
      cursor.close();
   }

   //---------------------------------------Directory Filters---------------------------------------------

   /**
    * Deletes the filters of a directory item
    */
   public void deleteDirectoryFilters(int directoryId)
   {
      // Removes every dir_filters row whose _id is the item's id, which is how addDirectoryFilter
      // stores them.
      database.delete("dir_filters", "_id = " + directoryId, null);
   }

   /**
    * Add Directory Filter to database
    */
   public void addDirectoryFilter(int directoryId, String filter)
   {
      // Each filter becomes its own row with the directory id in _id; two filters for item 7 give
      // two rows with _id 7.
      ContentValues values = new ContentValues();
      values.put("_id", directoryId);
      values.put("filter", filter);
      database.insert("dir_filters", null, values);
   }

   //---------------------------------------Directory Categories---------------------------------------------

   /**
    * Deletes the categories of a directory item
    */
   public void deleteDirectoryCategories(int directoryId)
   {
      // All dir_cat rows for the item go at once, which deleteDirectory also relies on.
      database.delete("dir_cat", "_id = " + directoryId, null);
   }

   /**
    * Add Directory Categories to database
    */
   public void addDirectoryCategories(int directoryId, String category)
   {
      // Category rows hold the directory id in _id and the category in cat, the pair that
      // getDirectoriesCursor joins on and that AVAILABLE_CATEGORIES matches against
      // key_value.value1.
      ContentValues values = new ContentValues();
      values.put("_id", directoryId);
      values.put("cat", category);
      database.insert("dir_cat", null, values);
   }

   /**
    * Delete all related article from the directory item
    */
   public void deleteDirRelatedArticle(int directoryId)
   {
      // In article_directory the directory id sits in related_id, not _id, so the delete keys on
      // related_id and removes every article link to this item.
      database.delete("article_directory", "related_id = " +
                                                        directoryId, null);
   }

   /**
    * Add all related articles to the directory
    */
   public void addDirRelatedArticles(int directoryId, int articleId)
   {
      // The argument order is reversed in the row: articleId goes to _id and directoryId to
      // related_id.
      ContentValues values = new ContentValues();
      values.put("_id", articleId);
      values.put("related_id", directoryId);
      database.insert("article_directory", null, values);
   }

   //---------------------------------------Directory Related News---------------------------------------------

   /**
    * delete all related news
    *
    * @param directoryId
    */
   public void deleteDirectoryRelatedNews(int directoryId)
   {
      // Keys on related_id because addDirectoryRelatedNews stores the directory there.
      database.delete("news_directory", "related_id = " + directoryId
                      , null);
   }

   /**
    * Add directory related news
    *
    * @param directoryId
    * @param newsId
    */
   public void addDirectoryRelatedNews(int directoryId, int newsId)
   {
      // For example, addDirectoryRelatedNews(3, 40) writes _id 40 and related_id 3.
      // ALL_RELATED_NEWS matches related_id against the directory id, so getRelatedNews("3") then
      // finds news 40.
      ContentValues values = new ContentValues();
      values.put("_id", newsId);
      values.put("related_id", directoryId);
      database.insert("news_directory", null, values);
   }

   //---------------------------------------Directory Related Events---------------------------------------------

   /**
    * delete all directory related events
    *
    * @param directoryId
    */
   public void deleteDirectoryRelatedEvents(int directoryId)
   {
      // events_directory uses the same layout as the news links: the event in _id and the
      // directory in related_id.
      database.delete("events_directory", "related_id = " + directoryId
                      , null);
   }

   /**
    * add directory related events
    *
    * @param directoryId
    * @param eventId
    */
   public void addDirectoryRelatedEvents(int directoryId, int eventId)
   {
      ContentValues values = new ContentValues();
      values.put("_id", eventId);
      values.put("related_id", directoryId);
      database.insert("events_directory", null, values);
   }

   //---------------------------------------Directory Related Services---------------------------------------------

   /**
    * delete directory related services
    *
    * @param directoryId
    */
   public void deleteDirectoryRelatedServices(int directoryId)
   {
      // services_directory follows the same layout, so deletion keys on related_id.
      database.delete("services_directory", "related_id = " + directoryId
                      , null);
   }

   /**
    * add directory related services
    *
    * @param directoryId
    * @param serviceId
    */
   public void addDirectoryRelatedServices(int directoryId, int serviceId)
   {
      ContentValues values = new ContentValues();
      values.put("_id", serviceId);
      values.put("related_id", directoryId);
      database.insert("services_directory", null, values);
   }

   //---------------------------------------Directory Related Directory---------------------------------------------

   /**
    * delete all directory related directory items
    *
    * @param directoryId
    */
   public void deleteDirectoryRelatedDirectory(int directoryId)
   {
      // Unlike the other link tables, directory_directory keeps the item itself in _id. This
      // removes only the links this item recorded, not rows where it appears as related_id.
      database.delete("directory_directory", "_id = " + directoryId
                      , null);
   }

   /**
    * add directory related directory item
    *
    * @param directoryId
    * @param relatedId
    */
   public void addDirectoryRelatedDirectory(int directoryId, int relatedId)
   {
      // addDirectoryRelatedDirectory(5, 9) stores _id 5 and related_id 9. Because
      // ALL_RELATED_DIRECTORY matches on related_id, getRelatedDirectory("9") returns item 5 from
      // this row, while getRelatedDirectory("5") does not return item 9 from it.
      ContentValues values = new ContentValues();
      values.put("_id", directoryId);
      values.put("related_id", relatedId);
      database.insert("directory_directory", null, values);
   }

//---------------------------------------Public Methods---------------------------------------------

   public int getDirectoryCount()
   {
      // Passes only the table name, so no enabled or publish-window condition from the cursor
      // queries applies to this count.
      return getCount("directory");
   }

   /**
    * search directory items with searchText
    */
   public Cursor getDirectoriesCursor(ArrayList<String> sel, String sortOrder, String searchText)
   {
      // Works on a copy because the category list is extended below with the date and search
      // bindings; the caller's list stays unchanged.
      ArrayList<String> mSel = new ArrayList<>(sel);
      String mCat;

      String query = DirectoryQueryList.ALL_DIR_ITEMS;
      String orderByClause = DirectoryQueryList.ORDER_BY_ASC;

      // Only the exact string "0" picks descending sort_order; any other value keeps ascending,
      // and a null sortOrder throws here. Both orders still sort priority ascending first.
      if (sortOrder.equals("0")) {
         orderByClause = DirectoryQueryList.ORDER_BY_DESC;
      }

      // Entries of mSel are bound by position into IN (...), so each selected category needs one
      // placeholder. A single category uses one "?", and with an empty list mCat is never used.
      if (mSel.size() > 1) {
         mCat = makePlaceholders(mSel.size());
      } else {
         mCat = "?";
      }

      // An empty or null search skips the LIKE clause. Otherwise the text is wrapped in % so it
      // matches anywhere in orderlist or address, e.g. "art" becomes "%art%".
      if (searchText != null && searchText.length() > 0) {
         searchText = "%" + searchText + "%";
         if (mSel.size() > 0) {
            // The join with dir_cat and the IN test keep only items with at least one selected
            // category, and DISTINCT folds an item matching several of them into one row. The "A."
            // prefix qualifies only _id, the first field of FLD_LIST and a column both tables
            // carry.
            query = "SELECT DISTINCT A." + DirectoryQueryList.FLD_LIST
                    + "  FROM directory as A LEFT JOIN dir_cat as B ON A._id = B._id WHERE A."
                    + "enabled = 1" + " and B." + "cat" + " IN (" +
                    mCat + ") "
                    + " and A.publish_start <= ? and A.publish_end >= ? " + DirectoryQueryList.SRCH_CLAUSE;

            // Bindings must follow placeholder order: categories, then the two publish dates, then
            // the two search patterns. With categories parks and museums and search art, the array
            // is parks, museums, today, today, %art%, %art%.
            mSel.add(todaysDate);
            mSel.add(todaysDate);
            mSel.add(searchText);
            mSel.add(searchText);

            String[] selArray = mSel.toArray(new String[mSel.size()]);

            // The returned cursor stays open; the caller owns it and has to close it.
            return database.rawQuery(query + orderByClause, selArray);
         } else {
            // With no categories, ALL_DIR_ITEMS already holds the two date placeholders, and its
            // trailing space lets SRCH_CLAUSE be appended directly.
            return database.rawQuery(query + DirectoryQueryList.SRCH_CLAUSE + orderByClause, new String[]{
                    todaysDate,
                    todaysDate,
                    searchText,
                    searchText
            });
         }
      } else {
         if (mSel.size() > 0) {
            query = "SELECT DISTINCT A." + DirectoryQueryList.FLD_LIST
                    + "  FROM directory as A LEFT JOIN dir_cat as B ON A._id = B._id WHERE A."
                    + "enabled = 1" + " and B." + "cat" + " IN (" +
                    mCat + ") "
                    + " and A.publish_start <= ? and A.publish_end >= ? ";

            // Without a search, only the two dates follow the categories.
            mSel.add(todaysDate);
            mSel.add(todaysDate);
            String selArray[] = mSel.toArray(new String[mSel.size()]);

            return database.rawQuery(query + orderByClause, selArray);
         } else {
            // Both date placeholders take todaysDate, so only enabled items whose publish window
            // contains that value are returned.
            query = DirectoryQueryList.ALL_DIR_ITEMS;
            return database.rawQuery(query + orderByClause, new String[]{todaysDate,
                                                                         todaysDate});
         }
      }
   }

   /**
    * returns the directory with the ID
    */
   public DirectoryModel getDirectory(String dirId)
   {
      // Starts with an empty model, so an unknown id returns that empty object rather than null.
      DirectoryModel directory = new DirectoryModel();
      // The trailing "1" is the orderBy argument of this seven-argument query and sorts by the
      // first selected column. A null dirId becomes the text "null" through String.valueOf and
      // matches nothing.
      Cursor cursor = database.query("directory", Tbl_Directory.allColumn(),
                                     "_id = ?", new String[]{String.valueOf(dirId)}, null, null, "1");
      if (cursor != null && cursor.getCount() > 0) {
         cursor.moveToFirst();
         directory = cursorToDirectory(cursor);
      }
      cursor.close();
      return directory;
   }

   /**
    * return a map of categories for the directory table
    */
   public Map<String, String> getCategoryList()
   {
      // AVAILABLE_CATEGORIES carries two date placeholders and selects text1, value1 and filters;
      // binding and building the map happen in the inherited method.
      return getCategoryListWithFilterValidation(DirectoryQueryList.AVAILABLE_CATEGORIES);
   }

   public ArrayList<NewsModel> getRelatedNews(String directoryId)
   {
      // Each related lookup hands the inherited method a query whose only placeholder is the
      // directory id, matched against B.related_id.
      return getRelatedNews(directoryId, DirectoryQueryList.ALL_RELATED_NEWS);
   }

   public ArrayList<EventModel> getRelatedEvents(String directoryId)
   {
      return getRelatedEvents(directoryId, DirectoryQueryList.ALL_RELATED_EVENTS);
   }

   public ArrayList<ServiceModel> getRelatedServices(String directoryId)
   {
      return getRelatedServices(directoryId, DirectoryQueryList.ALL_RELATED_SERVICES);
   }

   public ArrayList<DirectoryModel> getRelatedDirectory(String directoryId)
   {
      return getRelatedDirectory(directoryId, DirectoryQueryList.ALL_RELATED_DIRECTORY);
   }
}
