/*
 * Reads and writes the filters table and the 'filter_cat' rows of key_value, and uses them to set
 * the enabled column of items in the articles, news, events, directory, services and messages
 * tables. A filter row pairs a key_type with a key and a flag. Rows with flag 0 and key_type 'G'
 * mark base categories as disabled, and the enabled list is the key_value category values minus
 * those. updateEnabledForFilter builds the enabled list and the group maps, walks each
 * item-to-filter link table writing 1 or 0 per item, then refreshes the category maps held in
 * AppTreeGlobalStorage.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.FiltersModel;
import com.mirivia.app.AppTreeGlobalStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FiltersDataHelper extends DataHelper {


	private final static String CONFIGURED_FEEDS = "SELECT title, _id FROM social_feed ORDER BY title";
	private final static String BASE_APP_FILTERS = "SELECT text1 , value1 FROM key_value WHERE key = 'filter_cat' ORDER BY value2";
	/**
	 * Concatenates text1 and filter_group with '#~#' into the first column, so the text and group
	 * of each category arrive together in one string.
	 */
	private final static String BASE_APP_FILTERS_WITH_GROUP = "SELECT (text1 || \"#~#\" || filter_group) as filter_text , value1 FROM key_value WHERE key = 'filter_cat' ORDER BY value2";
	private final static String BASE_APP_FILTER_GROUP = "SELECT filter_group , value1 FROM key_value WHERE key = 'filter_cat' ORDER BY text1";
	private final static String ALL_APP_FILTERS = "SELECT * FROM filters ORDER BY key_type ASC, key ASC ";
	/**
	 * The single parameter picks the key_type, and flag 0 marks that key as disabled.
	 */
	private final static String DISABLED_FILTERS = "SELECT * FROM filters WHERE key_type = ? AND flag = 0 ";

	/**
	 * FiltersDataHelper class constructor.
	 *
	 * @param db a SQLite database instance
	 */
	public FiltersDataHelper(SQLiteDatabase db) {
		super(db);
		this.database = db;
	}
	
	public Map<String,String> getSocialFeeds() {
		return getCategoryList(CONFIGURED_FEEDS, false);
	}
	
	public Map<String, String> getBaseFilters(boolean filterGroup) {
		if(filterGroup) {
			return getCategoryList(BASE_APP_FILTERS_WITH_GROUP, false);
		}else {
			return getCategoryList(BASE_APP_FILTERS, false);
		}
		
	}

	/**
	 * Deleting any row with the same key_type and key before the insert means a second add for the
	 * same pair replaces the first row instead of duplicating it.
	 */
	public void addFilter(FiltersModel filter) {
		// remove existing
		database.delete("filters", "key_type = ? AND key = ?",
				new String[]{String.valueOf(filter.getKey_type()), String.valueOf(filter.getKey())});

		database.insert("filters", null, filter.getContentValues());
	}

	public void deleteAll() {
		database.delete("filters", null, null);
	}

	
	public ArrayList<FiltersModel> getAllFilters(){
		ArrayList<FiltersModel> filters = new ArrayList<FiltersModel>();
		Cursor cursor = database.rawQuery(ALL_APP_FILTERS, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FiltersModel filter = cursorToFilter(cursor);
			filters.add(filter);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return filters;
	}
	
	/**
	 * Get Group Filter List
	 */
	public Map<String,String> getFilterGroup(){
		// The LinkedHashMap keeps the text1 order of the query; keys are value1, so if two rows
		// share a value1 the later group wins while the key keeps its first position.
		Map<String,String> filterGroupList = new LinkedHashMap<String, String>();
		Cursor cursor = database.rawQuery(BASE_APP_FILTER_GROUP, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			filterGroupList.put(cursor.getString(1), cursor.getString(0));
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return filterGroupList;	
	}
	
	/**
	 * Get All Filter Group Map with Respect to filter
	 */
	public Map<String,ArrayList<String>> getAllFilterGroup(Map<String, String> filterGroupList){
		
		// Inverts value-to-group into group-to-values, with groups in order of first appearance;
		// for example {a:G1, b:G1, c:G2} becomes {G1:[a,b], G2:[c]}.
		Map<String,ArrayList<String>> filterList = new LinkedHashMap<String, ArrayList<String>>();
		for(Map.Entry<String, String> entry : filterGroupList.entrySet()){
			ArrayList<String> tempfilter = filterList.get(entry.getValue());
			if(tempfilter == null){
				tempfilter = new ArrayList<String>();
			}
			tempfilter.add(entry.getKey());
			filterList.put(entry.getValue(), tempfilter);
		}
		
		return filterList;
		
	}
	
	public Map<String,ArrayList<String>> getEnabledFilterGroup(Map<String, String> filterGroupList, ArrayList<String> enabledFilters){
		
		Map<String,ArrayList<String>> filterList = new LinkedHashMap<String, ArrayList<String>>();
		// A null or empty enabled list yields an empty map, which makes isValidForAdvanceFiltering
		// accept every item.
		if(enabledFilters != null && enabledFilters.size() > 0){
			for(Map.Entry<String, String> entry : filterGroupList.entrySet()){
				if(enabledFilters.contains(entry.getKey())){
					ArrayList<String> tempfilter = filterList.get(entry.getValue());
					if(tempfilter == null){
						tempfilter = new ArrayList<String>();
					}	
					tempfilter.add(entry.getKey());
					filterList.put(entry.getValue(), tempfilter);
				}
			}
		}

		return filterList;		
	}
	
	
	public Map<String, Integer> getExistingFilters(){
		
		Map<String, Integer> filterMap = new HashMap<String, Integer>();
		
		Cursor cursor = database.rawQuery(ALL_APP_FILTERS, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FiltersModel filter = cursorToFilter(cursor);
			// The composite key joins type and key with '#~#', for example key_type G and key x
			// give "G#~#x", mapped to that row's flag.
			String key = filter.getKey_type() + "#~#" + filter.getKey();
			filterMap.put(key, filter.getFlag());
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return filterMap;
	}
	
	public String getEnabledFilters(){
		
		// Returns the enabled base category values joined by '#', for example values a, b, c with
		// b disabled give "a#c"; unlike getEnabledFiltersArray it adds no "A" entry.
		StringBuilder sb = new StringBuilder();
		ArrayList<String> disabledFilters = new ArrayList<String>();
		Cursor cursor = database.rawQuery(DISABLED_FILTERS, new String[]{"G"});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String filter = cursor.getString(cursor.getColumnIndex("key"));
			disabledFilters.add(filter);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		cursor = database.rawQuery(BASE_APP_FILTERS, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String filter = cursor.getString(1);
			if(!disabledFilters.contains(filter)){
				sb.append(filter).append("#");
			}
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		if(sb.length() > 0){
			// Drops the trailing '#'; when nothing is enabled the result stays an empty string.
			sb.setLength(sb.length() - 1);
		}
		
		return sb.toString();
	}

	public ArrayList<String> getDisabledFiltersArray(String type) {

		ArrayList<String> disabledFilters = new ArrayList<String>();

		// The type is bound as the key_type, so only disabled keys of that type are returned.
		Cursor cursor = database.rawQuery(DISABLED_FILTERS, new String[]{type});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String filter = cursor.getString(cursor.getColumnIndex("key"));
			disabledFilters.add(filter);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();

		return disabledFilters;
	}

	public ArrayList<String> getEnabledFiltersArray(){

		ArrayList<String> filters = new ArrayList<String>();
		ArrayList<String> disabledFilters = new ArrayList<String>();
		Cursor cursor = database.rawQuery(DISABLED_FILTERS, new String[]{"G"});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String filter = cursor.getString(cursor.getColumnIndex("key"));
			disabledFilters.add(filter);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();

		cursor = database.rawQuery(BASE_APP_FILTERS, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String filter = cursor.getString(1);
			if(!disabledFilters.contains(filter)){
				filters.add(filter);
			}
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();

		//Handle Default
		if(!disabledFilters.contains("DEFAULT") && (disabledFilters.size() > 0 || filters.size() > 0 )){
			filters.add("A");
		}

		return filters;
	}
	
	public void updateEnabledForFilter(boolean enableAdvance) {
		
		// The enabled list must be built before the enabled group map, and both group maps come
		// from the same group list so every enabled group also exists in the full map.
		ArrayList<String> enabledFilters = getEnabledFiltersArray();
		Map<String, String> filterGroupList = getFilterGroup();
		Map<String, ArrayList<String>>  allFilterGroupList = getAllFilterGroup(filterGroupList);
		Map<String, ArrayList<String>> enabledFilterGroupList = getEnabledFilterGroup(filterGroupList, enabledFilters);
		
		updateItemsForFilter(enabledFilters,"articles","article_filters", enableAdvance, allFilterGroupList, enabledFilterGroupList);
		updateItemsForFilter(enabledFilters,"news","news_filters", enableAdvance, allFilterGroupList, enabledFilterGroupList);
		updateItemsForFilter(enabledFilters,"events","event_filters", enableAdvance, allFilterGroupList, enabledFilterGroupList);
		updateItemsForFilter(enabledFilters,"directory","dir_filters", enableAdvance, allFilterGroupList, enabledFilterGroupList);
		updateItemsForFilter(enabledFilters,"services","service_filters", enableAdvance, allFilterGroupList, enabledFilterGroupList);
		updateItemsForFilter(enabledFilters,"messages","messages_filters", enableAdvance, allFilterGroupList, enabledFilterGroupList);
		
		// update Global variables
		AppTreeGlobalStorage globalData = AppTreeGlobalStorage.getInstance();
		NewsDataHelper newsDataHelper = new NewsDataHelper(database);
		globalData.setNewsCatMap(newsDataHelper.getCategoryList());
		EventsDataHelper eventDataHelper = new EventsDataHelper(database);
		globalData.setEventsCatMap(eventDataHelper.getCategoryList());
		ServiceDataHelper serviceDataHelper = new ServiceDataHelper(database);
		globalData.setServiceCatMap(serviceDataHelper.getCategoryList());
		DirectoryDataHelper directoryDataHelper = new DirectoryDataHelper(database);
		globalData.setDirCatMap(directoryDataHelper.getCategoryList());
	}
	
	/**
	 * Checks if current item filter options are valid as per advance filtering rules
	 */
	public static boolean isValidForAdvanceFiltering(List<String> itemFilter, Map<String, ArrayList<String>> allFilterGroupList, Map<String, ArrayList<String>> enabledFilterGroupList){
		// An item fails only when, for some group that has enabled values, it carries none of them
		// but does carry another value of that group; groups with no enabled values never appear
		// here and are not checked, and values outside any group are ignored. Example: G1 holds
		// [a,b] with only a enabled; item [b,x] fails, while [a,b] and [x] pass.
		boolean isValid = true;
		for(Map.Entry<String, ArrayList<String>> entry : enabledFilterGroupList.entrySet()){
			// Once an item has failed, the remaining groups are skipped.
			if(isValid){
				//Check if this entry is to be considered or not
				ArrayList<String> temp = new ArrayList<String>(itemFilter);
				temp.retainAll(enabledFilterGroupList.get(entry.getKey()));
				if(temp.size() == 0){
					ArrayList<String> temp2 = new ArrayList<String>(itemFilter);
					// ArrayList.retainAll throws on a null argument, so every key of the enabled
					// map must also be a key of the full map.
					temp2.retainAll(allFilterGroupList.get(entry.getKey()));
					if(temp2.size() > 0){
						isValid = false;
					}
				}
			}
		}
		return isValid;
	}
	
	/**
	 * Update Items
	 */
	private void updateItemsForFilter(ArrayList<String> enabledFilters, String tableName, String filterTableName,  boolean enableAdvance, Map<String, ArrayList<String>> allFilterGroupList, Map<String, ArrayList<String>> enabledFilterGroupList){
		if(enableAdvance){
			// GROUP_CONCAT joins each item's filters with commas, which split(",") turns back into
			// a list.
			String query = "SELECT _id, GROUP_CONCAT(filter) FROM "+ filterTableName + " GROUP BY _id ORDER BY _id";
			Cursor cursor = database.rawQuery(query, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Integer id = cursor.getInt(0);
					String itemFilter = cursor.getString(1);
					boolean isEnabled = true;
					// A null concatenation or an item whose only filter is "A" is always enabled.
					if(itemFilter != null && !itemFilter.equals("A")){
						isEnabled = isValidForAdvanceFiltering(Arrays.asList(itemFilter.split(",")), allFilterGroupList, enabledFilterGroupList);
					}
					// Items with no rows in the link table are not written to.
					updateFilter(tableName, id, isEnabled);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}else{
			// Ordering by _id keeps each item's rows consecutive, which the change-of-id check
			// below needs.
			String query = "SELECT _id, filter FROM "+ filterTableName + " ORDER BY _id";
			Cursor cursor = database.rawQuery(query, null);
			// The count check avoids reading column 0 from an empty cursor; with no rows nothing
			// is updated.
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				Integer currentTag = cursor.getInt(0);
				// The state starts true for each item and becomes false at its first filter that
				// is not in the enabled list.
				boolean state = true;
				while (!cursor.isAfterLast()) {
					// The Integer is unboxed, so ids are compared as numbers rather than as
					// references.
					if(currentTag != cursor.getInt(0)){
						// item changed, update old item status
						updateFilter(tableName, currentTag, state);
						currentTag = cursor.getInt(0);
						state = true;
					}
					if(state){
						String filter = cursor.getString(1);
						// Example: rows (1,a), (1,z), (2,a) with enabled [a] set item 1 to 0 and
						// item 2 to 1.
						if (!enabledFilters.contains(filter)){
							state = false;
						}
					}
					cursor.moveToNext();
				}
				// update last item status
				updateFilter(tableName, currentTag, state);
			}
			cursor.close();
		}

	}
	
	/**
	 * Update Item Filter state- Enable / Disable 
	 */
	private void updateFilter(String tableName, Integer id, boolean enable){
		ContentValues cv = new ContentValues();
		// Writes 1 or 0 into enabled for the row whose _id matches.
		if (enable){
			cv.put("enabled", Integer.valueOf(1));
		}else{
			cv.put("enabled", Integer.valueOf(0));
		}
		database.update(tableName, cv, "_id=" + id, null);
	}
}
