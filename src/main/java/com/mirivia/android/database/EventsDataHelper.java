/*
 * Reads and writes the events table and its link tables (categories, filters, related articles,
 * news, events, services, directory entries) through the SQLite handle given to the constructor.
 * Writes either take an EventModel's content values or build one row from an event id plus a
 * category, filter or related id, and each link kind has its own delete. Reads join fragments from
 * EventsQueryList with bound values in the order their ? appear. Categories come first where the
 * IN list leads, then the inherited todaysDate for the publish window, then search patterns. List
 * reads return open Cursors the caller must close, and calendar reads turn start days into maps or
 * EventDay lists.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.applandeo.materialcalendarview.EventDay;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.table.Tbl_Events;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EventsDataHelper extends DataHelper
{
	public EventsDataHelper(SQLiteDatabase db)
	{
		super(db);
		this.database = db;
	}

	// add item passed in to the database
	public void addEvent(EventModel item)
	{
		database.insert("events", null, item.getContentValues());
	}

	// update item passed in
	public void updateEvent(EventModel item)
	{
		// Matches on _id only; if no row has that id nothing changes, and insertOrUpdateEvent
		// covers that case by checking first.
		database.update("events", item.getContentValues(), "_id=" + item.getId(), null);

	}

	// add or update an item
	public void insertOrUpdateEvent(EventModel item)
	{
		// The numeric id is passed to exists as a string; an existing _id picks update, so a new
		// id falls through to insert.
		if (exists("events", "_id", "" + item.getId()))
		{
			updateEvent(item);
		}
		else
		{
			addEvent(item);
		}
	}

	// delete an item and its categories
	public void deleteEvent(int id)
	{
		// The event row goes first, then its events_cat rows; filter rows and related-item links
		// stay until their own delete methods are called.
		database.delete("events", "_id = " + id, null);
		deleteEventsCategories(id);
	}

	// get all items from the database
	public void getAllEvents()
	{
		Cursor cursor = database.query("events", Tbl_Events.allColumn(), null, null, null, null, null);
		// Retrieve items from database
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			cursor.moveToNext();
		}
		cursor.close();
	}

	public void deleteEventFilters(int eventid)
	{
		// event_filters keeps the event id in _id, one row per filter added by addEventFilter, so
		// this clears every filter of that event.
		database.delete("event_filters", "_id = " + eventid, null);
	}

	public void addEventFilter(int eventid, String filter)
	{
		ContentValues values = new ContentValues();
		values.put("_id", eventid);
		values.put("filter", filter);

		database.insert("event_filters", null, values);
	}

	// delete all event categories associated to the id
	public void deleteEventsCategories(int id)
	{
		database.delete("events_cat", "_id = " + id, null);
	}

	// add supplied categories for the given event id
	public void addEventsCategories(int id, String cat)
	{
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("cat", cat);
		database.insert("events_cat", null, values);
	}

	// delete all related articles associated to the id
	public void deleteEventsRelatedArticle(int id)
	{
		// article_events stores the event id in related_id and the article in _id (see
		// addEventsRelatedArticles), so the delete matches related_id, not _id.
		database.delete("article_events", "related_id = " + id, null);
	}

	// add supplied related article for the given event id
	public void addEventsRelatedArticles(int id, int related)
	{
		ContentValues values = new ContentValues();
		// The columns are the reverse of events_events: _id holds the article id and related_id
		// holds the event id.
		values.put("_id", related);
		values.put("related_id", id);
		database.insert("article_events", null, values);
	}

	// delete all related news associated to the id
	public void deleteEventsRelatedNews(int id)
	{
		// news_events follows the article layout, with the event in related_id, which is also the
		// column ALL_RELATED_NEWS binds the event id to.
		database.delete("news_events", "related_id = " + id, null);
	}

	// add supplied related news for the given event id
	public void addEventsRelatedNews(int id, int related)
	{
		ContentValues values = new ContentValues();
		values.put("_id", related);
		values.put("related_id", id);
		database.insert("news_events", null, values);
	}

	// delete all related events associated to the id
	public void deleteEventsRelatedEvents(int id)
	{
		// In events_events the event itself is _id and the linked event is related_id, the
		// direction ALL_RELATED_EVENTS reads.
		database.delete("events_events", "_id = " + id, null);
	}

	// add supplied related event for the given event id
	public void addEventsRelatedEvents(int id, int related)
	{
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("related_id", related);
		database.insert("events_events", null, values);
	}

	// delete all related services associated to the id
	public void deleteEventsRelatedServices(int id)
	{
		database.delete("events_services", "_id = " + id, null);
	}

	// add supplied related service for the given event id
	public void addEventsRelatedServices(int id, int related)
	{
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("related_id", related);
		database.insert("events_services", null, values);
	}

	// delete all related directory entries associated to the id
	public void deleteEventsRelatedDirectory(int id)
	{
		database.delete("events_directory", "_id = " + id, null);
	}

	// add supplied related directory entry for the given event id
	public void addEventsRelatedDirectory(int id, int related)
	{
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("related_id", related);
		database.insert("events_directory", null, values);
	}
	
	public int getEventsCount() 
	{
		return getCount("events");
	}

	/**
	 * Returns an open cursor over enabled events within the publish window, ordered by start. It
	 * can be narrowed to categories, to events starting on or after todaysDate (currentOnly), and
	 * to a text search. An empty filters list means no category limit; a null list fails when it
	 * is copied below.
	 */
	public Cursor getAllEventsCursor(ArrayList<String> filters, boolean currentOnly, String filterText, String allDayLabel)
	{
		Cursor thisCursor = null;
		String filterQuery = null;
		String allQuery = null;
		// Copied so the date and pattern values appended below do not change the caller's list;
		// the categories stay at the front to line up with the IN list, which comes first in the
		// SQL.
		ArrayList<String> args = new  ArrayList<>(filters);
		String catPlaceHolder = "?";
		// One category keeps the single '?'; for more, makePlaceholders gets the count so the IN
		// list has a slot for each bound category.
		if(args.size() > 1)
		{
			catPlaceHolder = makePlaceholders(args.size());
		}
		
		// current and upcoming events in the selected categories
		filterQuery = "SELECT DISTINCT A." + EventsQueryList.FLD_LIST + 
				"  FROM events as A LEFT JOIN events_cat as B ON A._id = B._id WHERE B.cat IN (" + catPlaceHolder + ") AND A.enabled = 1 and SUBSTR(A.datetime_start,1,10) >= ? and  A.publish_start <= ? and A.publish_end >= ? ";
		// all published events in the selected categories
		allQuery = "SELECT DISTINCT A." + EventsQueryList.FLD_LIST + 
				"  FROM events as A LEFT JOIN events_cat as B ON A._id = B._id WHERE B.cat IN (" + catPlaceHolder + ") AND A.enabled = 1 and A.publish_start <= ? and A.publish_end >= ? ";
		//get all items (like this no inflate all rows into the objects at the same time)
		if(filterText != null && filterText.length() > 0)
		{
			String localSrchQuery = filterText.toLowerCase();
			String srchClause;
			// If the search text occurs in the all-day label, the clause also accepts allday =
			// '1'. For example, label "All day" and search "day" gives index 4, so every all-day
			// event matches as well.
			if(allDayLabel != null  && allDayLabel.toLowerCase().indexOf(localSrchQuery) >= 0)
			{
				srchClause = EventsQueryList.SRCH_CLAUSE_ALL_DAY;
			}
			else
			{
				srchClause = EventsQueryList.SRCH_CLAUSE;
			}
			if(currentOnly)
			{
				// Values bind in SQL order: the categories, then todaysDate three times (start-day
				// floor, publish_start, publish_end), then five LIKE patterns for the five ? in
				// either search clause. With filters [a, b] and text "X" that is a, b, today,
				// today, today, then %x% five times.
				if(args.size() > 0)
				{
					args.add(todaysDate);
					args.add(todaysDate);
					args.add(todaysDate);
					args.add("%" + localSrchQuery + "%");
					args.add("%" + localSrchQuery + "%");
					args.add("%" + localSrchQuery + "%");
					args.add("%" + localSrchQuery + "%");
					args.add("%" + localSrchQuery + "%");
					filterQuery += srchClause + EventsQueryList.ORDER_BY;
					String[] vals = args.toArray(new String[args.size()]);
					thisCursor = database.rawQuery(filterQuery, vals);
				}
				else
				{
					// With no categories, the unjoined current-events query has its three date
					// slots before the same five patterns.
					thisCursor = database.rawQuery(EventsQueryList.ALL_CURRENT_EVENTS_ITEMS + srchClause + EventsQueryList.ORDER_BY,
							new String[] {todaysDate,todaysDate,todaysDate,"%" + localSrchQuery + "%","%" + localSrchQuery + "%","%" + localSrchQuery + "%","%" + localSrchQuery + "%","%" + localSrchQuery + "%"});
				}
			}
			else
			{
				// Without currentOnly there is no start-day floor, so only two todaysDate values
				// come before the patterns.
				if(args.size() > 0)
				{
					args.add(todaysDate);
					args.add(todaysDate);
					args.add("%" + localSrchQuery + "%");
					args.add("%" + localSrchQuery + "%");
					args.add("%" + localSrchQuery + "%");
					args.add("%" + localSrchQuery + "%");
					args.add("%" + localSrchQuery + "%");
					allQuery += srchClause + EventsQueryList.ORDER_BY;
					String[] vals = args.toArray(new String[args.size()]);
					thisCursor = database.rawQuery(allQuery, vals);
				}
				else
				{
					thisCursor = database.rawQuery(EventsQueryList.ALL_EVENTS_ITEMS + srchClause + EventsQueryList.ORDER_BY,
							new String[] {todaysDate,todaysDate,"%" + localSrchQuery + "%","%" + localSrchQuery + "%","%" + localSrchQuery + "%","%" + localSrchQuery + "%","%" + localSrchQuery + "%"});
				}
			}
		}
		else
		{
			// No search text: only the categories and dates are bound; filters [a] with
			// currentOnly gives a, today, today, today.
			if(currentOnly)
			{
				if(args.size() > 0)
				{
					args.add(todaysDate);
					args.add(todaysDate);
					args.add(todaysDate);
					filterQuery += EventsQueryList.ORDER_BY;
					String[] vals = args.toArray(new String[args.size()]);
					thisCursor = database.rawQuery(filterQuery, vals);
				}
				else
				{
					thisCursor = database.rawQuery(EventsQueryList.ALL_CURRENT_EVENTS_ITEMS + EventsQueryList.ORDER_BY, new String[] {todaysDate,todaysDate,todaysDate});
				}
			}
			else
			{
				if(args.size() > 0)
				{
					args.add(todaysDate);
					args.add(todaysDate);
					allQuery += EventsQueryList.ORDER_BY;
					String[] vals = args.toArray(new String[args.size()]);
					thisCursor = database.rawQuery(allQuery, vals);
				}
				else
				{
					thisCursor = database.rawQuery(EventsQueryList.ALL_EVENTS_ITEMS + EventsQueryList.ORDER_BY, new String[] {todaysDate,todaysDate});
				}
			}
		}
		return thisCursor;
	}

	/**
	 * Collects the distinct start days of enabled events in the publish window, limited to the
	 * selected categories when any are given, and maps each day to the same value bm. The day is
	 * the first ten characters of datetime_start.
	 */
	public HashMap<Date,Integer> getAllDatesWithEvents(ArrayList<String> selected, Integer bm) 
	{
		HashMap<Date,Integer> timestamps = new HashMap<Date,Integer>();
		Cursor thisCursor = null;
		if(selected != null && selected.size() > 0)
		{
			ArrayList<String> args = new ArrayList<String>(selected);
			String catPlaceHolder = "?";
			String filterQuery = "SELECT DISTINCT SUBSTR( A.datetime_start,1,10)  FROM events as A LEFT JOIN events_cat as B ON A._id = B._id WHERE B.cat IN (";
			if(args.size() > 1)
			{
				catPlaceHolder = makePlaceholders(args.size());
			}
			// Two ? follow the category slots, both bound to todaysDate for publish_start and
			// publish_end.
			filterQuery += catPlaceHolder + ") AND A.enabled = 1 and A.publish_start <= ? and A.publish_end >= ? ";
			args.add(todaysDate);
			args.add(todaysDate);
			String[] vals = args.toArray(new String[args.size()]);
			thisCursor = database.rawQuery(filterQuery + EventsQueryList.ORDER_BY, vals);
		}
		else
		{
			thisCursor = database.rawQuery(EventsQueryList.ALL_DATES_FOR_EVENTS_ITEMS + EventsQueryList.ORDER_BY,new String[] {todaysDate,todaysDate});
		}
		Date dateToAdd = null;
		if (thisCursor != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

			// Retrieve items from database
			thisCursor.moveToFirst();
			while (!thisCursor.isAfterLast())
			{
			    dateToAdd = null;
			    try
				{
					// A parse failure leaves dateToAdd null, so that row is skipped. Each parsed
					// Date is local midnight of its day, so one day gives one key.
					dateToAdd = sdf.parse(thisCursor.getString(0));
				} catch (Exception e) 
			    {
				}
				if(dateToAdd != null)
				{
					timestamps.put(dateToAdd,bm);
				}
				thisCursor.moveToNext();
			}
			thisCursor.close();
		}
		return timestamps;
	}
	/**
	 * Runs the same query as the map overload but wraps each day in an EventDay carrying img; days
	 * that do not parse are left out.
	 */
	public List<EventDay> getAllDatesWithEvents(ArrayList<String> selected, Drawable img)
	{
		List<EventDay> timestamps = new ArrayList<>();
		Cursor thisCursor = null;
		if(selected != null && selected.size() > 0)
		{
			ArrayList<String> args = new ArrayList<String>(selected);
			String catPlaceHolder = "?";
			String filterQuery = "SELECT DISTINCT SUBSTR( A.datetime_start,1,10)  FROM events as A LEFT JOIN events_cat as B ON A._id = B._id WHERE B.cat IN (";
			if(args.size() > 1)
			{
				catPlaceHolder = makePlaceholders(args.size());
			}
			filterQuery += catPlaceHolder + ") AND A.enabled = 1 and A.publish_start <= ? and A.publish_end >= ? ";
			args.add(todaysDate);
			args.add(todaysDate);
			String[] vals = args.toArray(new String[args.size()]);
			thisCursor = database.rawQuery(filterQuery + EventsQueryList.ORDER_BY, vals);
		}
		else
		{
			thisCursor = database.rawQuery(EventsQueryList.ALL_DATES_FOR_EVENTS_ITEMS + EventsQueryList.ORDER_BY,new String[] {todaysDate,todaysDate});
		}
		EventDay cal = null;
		if (thisCursor != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			// Retrieve items from database
			thisCursor.moveToFirst();
			while (!thisCursor.isAfterLast())
			{
				cal = getCalendarFromDateString(thisCursor.getString(0), img);
				if(cal != null)
				{
					timestamps.add(cal);
				}
				thisCursor.moveToNext();
			}
			thisCursor.close();
		}
		return timestamps;
	}

	/**
	 * Parses a yyyy-MM-dd string into a Calendar at local midnight of that day and pairs it with
	 * the drawable; any parse failure, null input included, returns null instead of throwing.
	 */
	public static EventDay getCalendarFromDateString(String dateIn, Drawable img)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		try {
			Date date = formatter.parse(dateIn);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return new EventDay(calendar, img);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns an open cursor over enabled, published events whose datetime_start begins with
	 * displayDate, optionally limited to categories and search text, ordered by start. The caller
	 * closes it.
	 */
	public Cursor getAllEventsCursorForDate(ArrayList<String> categories, String displayDate, String filterText, String allDayLabel)
	{
		Cursor thisCursor = null;
		String filterQuery = null;
		String catPlaceHolder = "?";
		ArrayList<String> catVals = null;
		if(categories != null && categories.size() > 0)
		{
			ArrayList<String> vals = new ArrayList<String>();
			// The date prefix is bound first because datetime_start LIKE ? comes before the IN
			// list in the SQL, then the categories, then two todaysDate values. For example,
			// displayDate D with [a] binds D%, a, today, today.
			vals.add(displayDate + "%");
			vals.addAll(categories);
			// Unlike getAllEventsCursor, placeholders are built here even for a single category.
			catPlaceHolder = makePlaceholders(categories.size());
			catVals = vals;
			catVals.add(todaysDate);
			catVals.add(todaysDate);
			
		}
		filterQuery =  "SELECT DISTINCT A." + EventsQueryList.FLD_LIST + "  FROM events as A LEFT JOIN events_cat as B ON A._id = B._id WHERE A.enabled = 1 and A.datetime_start LIKE ? AND B.cat IN ("
				+ catPlaceHolder + ") AND A.publish_start <= ? and A.publish_end >= ? ";
		//get all items (like this no inflate all rows into the objects at the same time)
		if(filterText != null && filterText.length() > 0)
		{
			String localSrchQuery = filterText.toLowerCase();
			String srchClause;
			// Same all-day rule as getAllEventsCursor, but the _1 clauses have four ? because they
			// leave out event_date_str.
			if(allDayLabel != null  && allDayLabel.toLowerCase().indexOf(localSrchQuery) >= 0)
			{
				srchClause = EventsQueryList.SRCH_CLAUSE_ALL_DAY_1;
			}
			else
			{
				srchClause = EventsQueryList.SRCH_CLAUSE_1;
			}
			filterQuery += srchClause;
			if(catVals != null && catVals.size() > 0)
			{
				// Four patterns, one for each ? in SRCH_CLAUSE_1 or SRCH_CLAUSE_ALL_DAY_1.
				catVals.add("%" + localSrchQuery + "%");
				catVals.add("%" + localSrchQuery + "%");
				catVals.add("%" + localSrchQuery + "%");
				catVals.add("%" + localSrchQuery + "%");
				filterQuery += EventsQueryList.ORDER_BY;
				String[] vals = catVals.toArray(new String[catVals.size()]);
				thisCursor = database.rawQuery(filterQuery, vals);
			}
			else
			{
				// With no categories, the unjoined date query binds the date prefix and two
				// todaysDate values before the four patterns.
				thisCursor = database.rawQuery(EventsQueryList.ALL_EVENTS_ITEMS_FOR_DATE + srchClause + EventsQueryList.ORDER_BY,
						new String[] {displayDate + "%",todaysDate,todaysDate,"%" + localSrchQuery + "%","%" + localSrchQuery + "%","%" + localSrchQuery + "%","%" + localSrchQuery + "%"});
			}
		}
		else
		{
			
			if(catVals != null && catVals.size() > 0)
			{
				filterQuery += EventsQueryList.ORDER_BY;
				String[] vals = catVals.toArray(new String[catVals.size()]);
				thisCursor = database.rawQuery(filterQuery, vals);
			}
			else
			{
				thisCursor = database.rawQuery(EventsQueryList.ALL_EVENTS_ITEMS_FOR_DATE + EventsQueryList.ORDER_BY, new String[] {displayDate + "%",todaysDate,todaysDate});
			}
		}
		return thisCursor;
	}
	
	/**
	 * Looks up one event by id with a limit of one row; when nothing matches, a fresh empty
	 * EventModel is returned rather than null.
	 */
	public EventModel getEvent(String id) 
	{
		EventModel item = new EventModel();
		
		Cursor thisCursor = database.query("events", Tbl_Events.allColumn(), "_id = ?", new String[] {id}, null, null, "1");
		if (thisCursor != null && thisCursor.getCount() > 0)
		{
			thisCursor.moveToFirst();
			item = cursorToEvent(thisCursor);
		}
		thisCursor.close();
		return item;
	}

	public Map<String,String> getCategoryList() 
	{
		return super.getCategoryListWithFilterValidation(EventsQueryList.AVAILABLE_CATEGORIES);
	}
	
	/**
	 * Each related lookup hands DataHelper an EventsQueryList join whose single ? takes this event
	 * id.
	 */
	public ArrayList<NewsModel> getRelatedNews(String id)
	{
		return super.getRelatedNews(id,EventsQueryList.ALL_RELATED_NEWS);
	}
	
	public ArrayList<EventModel> getRelatedEvents(String id)
	{
		return super.getRelatedEvents(id,EventsQueryList.ALL_RELATED_EVENTS);
		
	}
	
	public ArrayList<ServiceModel> getRelatedServices(String id)
	{
		return super.getRelatedServices(id,EventsQueryList.ALL_RELATED_SERVICES);
	}
	
	public ArrayList<DirectoryModel> getRelatedDirectory(String id)
	{
		return super.getRelatedDirectory(id,EventsQueryList.ALL_RELATED_DIRECTORY);
	}
}
