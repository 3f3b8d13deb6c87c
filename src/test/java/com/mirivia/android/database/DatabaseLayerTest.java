/*
 * Exercises the database layer against a real SQLite database under Robolectric. open() and
 * close() give each test its own DataSource, so every test starts from the schema DatabaseHelper
 * creates. Items are written through the data helpers, with the static builders filling the fields
 * an import sets, and read back through the cursors and lists the screens use. The ids, updated
 * and tableNames helpers drain and close the cursors they read, so each assertion compares plain
 * lists or sets.
 */
package com.mirivia.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.BaseModel;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.database.model.SocialFeedModel;
import com.mirivia.android.database.table.Tbl_Conf_ModuleCells;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseLayerTest {

    private DataSource dataSource;
    private SQLiteDatabase db;

    @Before
    public void open() {
        // A new DataSource on the Robolectric application context for every test.
        dataSource = new DataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        db = dataSource.getDatabase();
    }

    @After
    public void close() {
        dataSource.close();
    }

    // DatabaseHelper names 48 tables; the helpers write the new ones under these names.
    @Test
    public void everyTableIsCreatedAndRecreatedOnUpgrade() {
        Set<String> tables = tableNames();
        // This count leaves out the two bookkeeping tables that tableNames filters.
        assertEquals(48, tables.size());
        assertTrue(tables.containsAll(Arrays.asList("alerts", "app_new_data", "app_modules", "app_config",
                "confPage", "confHSButtons", "confHSButtons_groups", "article_articles", "artivle_news",
                "article_events", "article_services", "article_directory", "article_filters")));

        // Upgrading from 16 to 17 must leave exactly the same set of tables, so any table that is
        // dropped and not created again fails this check.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 16, 17);
        assertEquals(tables, tableNames());
    }

    // The list screens ask a data source whether it is open before they open it.
    @Test
    public void aDataSourceIsNotOpenUntilOpened() {
        // A DataSource that has only been constructed reports closed, and the one opened in open()
        // reports open.
        assertFalse(new DataSource(RuntimeEnvironment.getApplication()).isOpen());
        assertTrue(dataSource.isOpen());
    }

    // A module cell read with the table's own column list keeps each of its styles.
    @Test
    public void moduleCellColumnsReadBackEveryStyle() {
        ContentValues row = new ContentValues();
        // Each column gets "1" first, so the insert does not fail on a missing required column and
        // only desc1_style differs.
        for (String column : Tbl_Conf_ModuleCells.allColumn()) {
            row.put(column, "1");
        }
        row.put("desc1_style", "B");
        db.insert(Tbl_Conf_ModuleCells.TABLE_NAME, null, row);
        Cursor cursor = db.query(Tbl_Conf_ModuleCells.TABLE_NAME, Tbl_Conf_ModuleCells.allColumn(), null, null, null, null, null);
        cursor.moveToFirst();
        // Checks that reading with allColumn() maps desc1_style through cursorToConfModuleCells to
        // getDesc1Style.
        assertEquals("B", new DataHelper(db).cursorToConfModuleCells(cursor).getDesc1Style());
        cursor.close();
    }

    // The list screens query what the import stored, by category and by search text.
    @Test
    public void itemsAreFoundByCategoryAndBySearch() {
        NewsDataHelper news = new NewsDataHelper(db);
        news.insertOrUpdateNews(news(1, "Harbour festival", ""));
        news.addNewsCategories(1, "c1");
        news.insertOrUpdateNews(news(2, "School holidays", ""));
        news.addNewsCategories(2, "c2");
        // The empty category list applies no category filter, so only the search narrows the
        // result. The lowercase "harbour" still finds "Harbour festival".
        assertEquals(Arrays.asList(1), ids(news.getNewsCursor(list("c1"), "")));
        assertEquals(Arrays.asList(1), ids(news.getNewsCursor(list(), "harbour")));

        ServiceDataHelper services = new ServiceDataHelper(db);
        ServiceModel service = imported(new ServiceModel(3), "");
        service.setTitle("Waste collection");
        service.setPublishStart("2000-01-01");
        service.setPublishEnd("2999-12-31");
        services.insertOrUpdateService(service);
        services.addServiceCategories(3, "c1");
        // "waste" matches the service's title within category c1.
        assertEquals(Arrays.asList(3), ids(services.getAllServices(list("c1"), "1", "waste")));

        DirectoryDataHelper directory = new DirectoryDataHelper(db);
        DirectoryModel person = imported(new DirectoryModel(4), "");
        person.setFirstName("Ann");
        person.setLastName("Lee");
        // setFullTitle builds the list title from first and last name, checked below as "Ann Lee".
        // The search "lee" matches the last name.
        person.setFullTitle();
        person.setPublishStart("2000-01-01");
        person.setPublishEnd("2999-12-31");
        directory.insertOrUpdateDirectory(person);
        directory.addDirectoryCategories(4, "c2");
        assertEquals(Arrays.asList(4), ids(directory.getDirectoriesCursor(list("c2"), "1", "lee")));
        assertEquals("Ann Lee", directory.getDirectory("4").getListTitle());
    }

    // An item filed under several of the selected categories is listed once.
    @Test
    public void anItemInSeveralSelectedCategoriesIsListedOnce() {
        NewsDataHelper news = new NewsDataHelper(db);
        news.insertOrUpdateNews(news(1, "Harbour festival", ""));
        news.addNewsCategories(1, "c1");
        news.addNewsCategories(1, "c2");
        // If the query returned one row per matching category, these results would read [1, 1].
        assertEquals(Arrays.asList(1), ids(news.getNewsCursor(list("c1", "c2"), "")));
        assertEquals(Arrays.asList(1), ids(news.getNewsCursor(list("c1", "c2"), "harbour")));

        DirectoryDataHelper directory = new DirectoryDataHelper(db);
        directory.insertOrUpdateDirectory(person(4));
        directory.addDirectoryCategories(4, "c1");
        directory.addDirectoryCategories(4, "c2");
        assertEquals(Arrays.asList(4), ids(directory.getDirectoriesCursor(list("c1", "c2"), "1", "")));
        assertEquals(Arrays.asList(4), ids(directory.getDirectoriesCursor(list("c1", "c2"), "1", "lee")));

        ServiceDataHelper services = new ServiceDataHelper(db);
        services.insertOrUpdateService(service(3));
        services.addServiceCategories(3, "c1");
        services.addServiceCategories(3, "c2");
        assertEquals(Arrays.asList(3), ids(services.getAllServices(list("c1", "c2"), "1", "")));

        EventsDataHelper events = new EventsDataHelper(db);
        events.insertOrUpdateEvent(event(5, "2030-05-01 19:30:00", "0"));
        events.addEventsCategories(5, "c1");
        events.addEventsCategories(5, "c2");
        // Events are also queried with the all-day label, as the list screen does.
        assertEquals(Arrays.asList(5), ids(events.getAllEventsCursor(list("c1", "c2"), true, "", "All day")));
    }

    // The data helpers file an article's related items under the article's id (_id).
    @Test
    public void anArticleListsTheItemsLinkedToIt() {
        new NewsDataHelper(db).insertOrUpdateNews(news(1, "Harbour festival", ""));
        new ServiceDataHelper(db).insertOrUpdateService(service(3));
        new DirectoryDataHelper(db).insertOrUpdateDirectory(person(4));
        new EventsDataHelper(db).insertOrUpdateEvent(event(5, "2030-05-01 19:30:00", "0"));
        ArticleDataHelper articles = new ArticleDataHelper(db);
        // Article 9 has no article row; the link rows alone fill its related lists.
        articles.addArticleRelatedNews(9, 1);
        articles.addArticleRelatedServices(9, 3);
        articles.addArticleRelatedDirectory(9, 4);
        articles.addArticleRelatedEvents(9, 5);

        List<String> related = new ArrayList<>();
        for (NewsModel item : articles.getRelatedNews("9")) {
            related.add("news " + item.getId());
        }
        for (ServiceModel item : articles.getRelatedServices("9")) {
            related.add("service " + item.getId() + " " + item.getTitle());
        }
        for (DirectoryModel item : articles.getRelatedDirectory("9")) {
            related.add("directory " + item.getId());
        }
        for (EventModel item : articles.getRelatedEvents("9")) {
            related.add("event " + item.getId());
        }
        // The loops fix the order as news, services, directory, events. The service entry also
        // shows that the related service comes back with its title.
        assertEquals(Arrays.asList("news 1", "service 3 Waste collection", "directory 4", "event 5"), related);
    }

    // ServiceRequest replaces an event's categories, then adds them one by one.
    @Test
    public void eventsAreFoundUnderEachCategoryAndByTheirTime() {
        EventsDataHelper events = new EventsDataHelper(db);
        events.insertOrUpdateEvent(event(5, "2030-05-01 19:30:00", "0"));
        // Deleting first leaves event 5 with no categories, so the two adds that follow are its
        // only categories.
        events.deleteEventsCategories(5);
        events.addEventsCategories(5, "music");
        events.addEventsCategories(5, "family");
        events.insertOrUpdateEvent(event(6, "2030-05-02 00:00:00", "1"));
        events.addEventsCategories(6, "family");

        // Event 5 is in music and family, and event 6 is only in family. So music finds 5, and
        // family finds both with 5 before 6.
        assertEquals(Arrays.asList(5), ids(events.getAllEventsCursor(list("music"), false, "", "All day")));
        assertEquals(Arrays.asList(5, 6), ids(events.getAllEventsCursor(list("family"), false, "", "All day")));
        // "7:30" matches the time text stored for event 5 through setEventTimeStr. "all day"
        // matches event 6, whose allDay is "1", because "All day" is the label passed in.
        assertEquals(Arrays.asList(5), ids(events.getAllEventsCursor(list(), false, "7:30", "All day")));
        assertEquals(Arrays.asList(6), ids(events.getAllEventsCursor(list(), false, "all day", "All day")));
    }

    // The import flags new items and marks their categories; the screens count and clear the marks.
    @Test
    public void newItemMarksAreCountedAndCleared() {
        NewsDataHelper news = new NewsDataHelper(db);
        news.insertOrUpdateNews(news(1, "Harbour festival", "1"));
        news.addNewsCategories(1, "c1");
        news.insertOrUpdateNews(news(2, "School holidays", "1"));
        news.addNewsCategories(2, "c2");
        MessageDataHelper messages = new MessageDataHelper(db);
        messages.insertOrUpdateMessage(message(10));
        messages.insertOrUpdateMessage(message(11));
        AppNewDataHelper marks = new AppNewDataHelper(db);
        // "ALL" is inserted twice for news, yet getAllNewData returns four entries, so the
        // duplicate is kept only once.
        for (String key : new String[] { "c1", "c2", "ALL", "ALL" }) {
            marks.insert("news", key);
        }
        marks.insert("message", "ALL");

        List<String> all = marks.getAllNewData();
        assertEquals(4, all.size());
        // Entries read as module#~#key.
        assertTrue(all.contains("message#~#ALL"));
        assertEquals(set("c1", "c2", "ALL"), new HashSet<>(marks.getCategories("news")));
        // Both messages were stored with itemUpdated "1", which gives the message badge of "2".
        // News under ALL gives an empty badge.
        assertEquals("2", marks.getBadgesForModule("message", "ALL", all));
        assertEquals("", marks.getBadgesForModule("news", "ALL", all));
        // Clearing message 10 leaves one flagged message. The empty id array for news leaves both
        // news flags set, as the check after the next delete shows.
        marks.clearDocForIds("message", new String[] { "10" });
        marks.clearDocForIds("news", new String[0]);
        assertEquals(1, marks.getBadgesForMessagesModule());

        // Deleting the c1 mark also clears has_updates on news 1, which is filed under c1. News 2
        // in c2 keeps "1".
        marks.delete("news", list("c1"));
        assertEquals(set("c2", "ALL"), new HashSet<>(marks.getCategories("news")));
        assertEquals(Arrays.asList("", "1"), updated(news.getNewsCursor(list(), "")));
        // An empty category list removes every news mark and clears the flag on all news.
        marks.delete("news", list());
        assertEquals(0, marks.getCategories("news").size());
        assertEquals(Arrays.asList("", ""), updated(news.getNewsCursor(list(), "")));

        SocialFeedDataHelper feeds = new SocialFeedDataHelper(db);
        SocialFeedDataDataHelper posts = new SocialFeedDataDataHelper(db);
        // Feeds 7 and 8 each get one post flagged "1".
        for (int feed = 7; feed <= 8; feed++) {
            SocialFeedModel model = new SocialFeedModel(feed);
            model.setMaxCount(10);
            feeds.addFeed(model);
            SocialFeedDataModel post = new SocialFeedDataModel();
            post.setMsgId("p" + feed);
            post.setFeedId("" + feed);
            post.setItemUpdated("1");
            posts.addFeedData(post);
        }
        // Only feed 7 is cleared, so its post reads "" while feed 8's post stays "1". The expected
        // list also fixes 8 before 7.
        marks.clearDocUnredFlagForNewsFeed("nf", list("7"));
        List<String> flags = new ArrayList<>();
        for (SocialFeedDataModel post : feeds.getAllSocialFeeds(list("7", "8"))) {
            flags.add(post.getFeedId() + "=" + post.getItemUpdated());
        }
        assertEquals(Arrays.asList("8=1", "7="), flags);
    }

    // the fields ServiceRequest.setCommonFields fills for every imported item
    private static <T extends BaseModel> T imported(T model, String updated) {
        // The updated argument becomes itemUpdated, which newItemMarksAreCountedAndCleared reads
        // back as has_updates.
        model.setDisableViewPopup("");
        model.setEmailLbl("");
        model.setMapLbl("");
        model.setMobileLbl("");
        model.setMoreDetailsLbl("");
        model.setPhoneLbl("");
        model.setSmsLbl("");
        model.setWebsiteLbl("");
        model.setEnabled(1);
        model.setItemUpdated(updated);
        return model;
    }

    private static NewsModel news(int id, String title, String updated) {
        NewsModel news = imported(new NewsModel(id), updated);
        news.setTitle(title);
        news.setPublishStart("2000-01-01");
        news.setPublishEnd("2999-12-31");
        return news;
    }

    private static EventModel event(int id, String start, String allDay) {
        EventModel event = imported(new EventModel(id), "");
        event.setDateStart(start);
        // substring(0, 11) keeps "yyyy-MM-dd " with its trailing space, so the end is 21:30 on the
        // same day as the start.
        event.setDateEnd(start.substring(0, 11) + "21:30:00");
        event.setAllDay(allDay);
        // The time text is computed once with an empty all-day label and stored; a time search
        // such as "7:30" matches this text.
        event.setEventTimeStr(event.getTime(""));
        event.setPublishStart("2000-01-01");
        event.setPublishEnd("2999-12-31");
        return event;
    }

    private static MessageModel message(int id) {
        // Messages set pubStart and pubEnd and do not go through imported.
        MessageModel message = new MessageModel(id);
        message.setEnabled(1);
        message.setItemUpdated("1");
        message.setPubStart("2000-01-01");
        message.setPubEnd("2999-12-31");
        return message;
    }

    private static ServiceModel service(int id) {
        ServiceModel service = imported(new ServiceModel(id), "");
        service.setTitle("Waste collection");
        service.setPublishStart("2000-01-01");
        service.setPublishEnd("2999-12-31");
        return service;
    }

    private static DirectoryModel person(int id) {
        DirectoryModel person = imported(new DirectoryModel(id), "");
        person.setFirstName("Ann");
        person.setLastName("Lee");
        person.setFullTitle();
        person.setPublishStart("2000-01-01");
        person.setPublishEnd("2999-12-31");
        return person;
    }

    private Set<String> tableNames() {
        Set<String> names = new HashSet<>();
        // android_metadata and sqlite_sequence are created by Android and SQLite, not by
        // DatabaseHelper, so they are left out of the count.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    private static List<Integer> ids(Cursor cursor) {
        List<Integer> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Reads _id by name, so the query's column order does not matter. The cursor is closed
            // once it has been drained.
            ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        return ids;
    }

    private static List<String> updated(Cursor cursor) {
        List<String> flags = new ArrayList<>();
        while (cursor.moveToNext()) {
            flags.add(cursor.getString(cursor.getColumnIndex("has_updates")));
        }
        cursor.close();
        return flags;
    }

    private static ArrayList<String> list(String... values) {
        // Returns an ArrayList, the type the list screens pass as selectedCategories.
        return new ArrayList<>(Arrays.asList(values));
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
