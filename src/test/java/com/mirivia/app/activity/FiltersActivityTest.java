/*
 * Tests how filters decide which news and events the app shows, both through the filters screen
 * and directly on the database. The first two tests turn a filter off on the filters screen and
 * follow it through the news list, the HasFilterChanged preference and the next pull-down, which
 * hands the filters to the backend only when the backend knows the device. The third writes filter
 * links into the database and checks the enabled column that FiltersDataHelper computes, with and
 * without advanced filtering. The backend runs in a temporary folder and is stopped after each
 * test.
 */
package com.mirivia.app.activity;

import static com.mirivia.app.UserActions.fromHome;
import static com.mirivia.app.UserActions.pullDown;
import static com.mirivia.app.UserActions.startApp;
import static com.mirivia.app.UserActions.tap;
import static com.mirivia.app.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.database.model.FiltersModel;
import com.mirivia.android.notification.BaseFirebaseMessagingService;
import com.mirivia.android.utils.BackendStandIn;
import com.mirivia.app.PreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application, whose shared preferences hold the HasFilterChanged flag.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Started before every test so that each test begins with the same backend data.
        backend = BackendStandIn.start(folder.getRoot());
        // Home's last button opens the filters screen (module filter)
        backend.editItem("config_hs_btns", 9, null, "t", "Filters", "m", "filter", "mk", "", "kt", "A");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** "title on|off" of each filter row. */
    private static List<String> filterRows(Activity filters) {
        List<String> rows = new ArrayList<String>();
        ListView list = filters.findViewById(R.id.filters_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is built fresh from the adapter and read as its title plus on or off from
            // its check box.
            rows.add(text(row, R.id.checkTitle) + (((CheckBox) row.findViewById(R.id.checkBox)).isChecked() ? " on" : " off"));
        }
        return rows;
    }

    /** Opens Filters from Home, taps the check box of the filter titled title and leaves the screen. */
    private static void toggleFilter(Activity home, String title) throws Exception {
        // Built with a controller so the screen can be taken through pause, stop and destroy once
        // the box is clicked.
        ActivityController<FiltersActivity> filters = Robolectric.buildActivity(FiltersActivity.class,
                tap(home, R.id.home_list, "Filters")).setup();
        ListView list = filters.get().findViewById(R.id.filters_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row with a matching title is clicked; a title that matches no row changes
            // nothing.
            if (text(row, R.id.checkTitle).equals(title)) {
                row.findViewById(R.id.checkBox).performClick();
            }
        }
        // The tests check the change only after this, on a new filters screen and in the news
        // list.
        filters.pause().stop().destroy();
    }

    private static List<String> titles(Activity listScreen, int listId) {
        List<String> titles = new ArrayList<String>();
        ListView list = listScreen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are cursors, and the stored title column is read, so the New:
            // mark drawn on rows does not appear here.
            Cursor item = (Cursor) list.getAdapter().getItem(i);
            titles.add(item.getString(item.getColumnIndex("title")));
        }
        return titles;
    }

    @Test
    public void filterTurnedOffHidesItsItemsAndTheNextImportSendsTheFilters() throws Exception {
        Activity home = startApp().get();
        // Registering a token lets the backend know this device; the next test, which registers
        // none, sees the filters held back.
        Robolectric.setupService(BaseFirebaseMessagingService.class).onNewToken("fcm-token-1");
        assertEquals("[Everyone on, Sport fans on]", filterRows(fromHome(home, "Filters")).toString());
        assertEquals("[Cup final tickets, Town fair this weekend]", titles(fromHome(home, "News"), R.id.news_list).toString());

        toggleFilter(home, "Sport fans");

        assertEquals("[Everyone on, Sport fans off]", filterRows(fromHome(home, "Filters")).toString());
        Activity news = fromHome(home, "News");
        assertEquals("[Town fair this weekend]", titles(news, R.id.news_list).toString());
        // The flag is set here and cleared by the pull-down below once the backend has taken the
        // filters.
        assertTrue(PreferenceData.getSharedPreferences(app).getBoolean("HasFilterChanged", false));

        pullDown(news.findViewById(R.id.news_list));

        assertEquals("[Town fair this weekend]", titles(news, R.id.news_list).toString());
        assertFalse(PreferenceData.getSharedPreferences(app).getBoolean("HasFilterChanged", true));
        // The backend's devices.json records what it received; whitespace is stripped so the
        // layout does not matter, and the file's text is the failure message. Only A is listed,
        // because Sport fans is off.
        String devices = new String(Files.readAllBytes(new File(backend.getDataDir(), "devices.json").toPath()));
        assertTrue(devices, devices.replaceAll("\\s", "").contains("\"filters\":[\"A\"]"));
    }

    // A device the backend does not know (no push token yet) is not answered SUCCESS: the filters stay to be sent.
    @Test
    public void changedFiltersStayToBeSentWhileTheBackendDoesNotAcceptThem() throws Exception {
        Activity home = startApp().get();
        toggleFilter(home, "Sport fans");

        // The pull-down runs, but the flag stays set because no token was registered for this
        // device.
        pullDown(fromHome(home, "News").findViewById(R.id.news_list));

        assertTrue(PreferenceData.getSharedPreferences(app).getBoolean("HasFilterChanged", false));
    }

    // An item is enabled when all its filters are (A always is); with advanced filtering, when it has
    // an enabled filter in each group of which it has filters.
    @Test
    public void filtersEnableItemsWholeOrByGroupWithAdvancedFiltering() throws Exception {
        startApp();
        DataSource dataSource = new DataSource(app);
        // startApp runs first so that the database exists and holds the imported news and events.
        dataSource.open();
        SQLiteDatabase db = dataSource.getDatabase();
        // filters B, C in group G1 and D in G2; the user turned C off
        db.execSQL("insert into key_value (_id, key, text1, value1, value2, filters, filter_group) values"
                + " (901, 'filter_cat', 'Cup', 'C', '3', '', 'G1'), (902, 'filter_cat', 'Youth', 'D', '4', '', 'G2')");
        // The links left by the import are removed so that only the ones inserted below decide.
        db.execSQL("delete from news_filters");
        db.execSQL("delete from event_filters");
        db.execSQL("insert into news_filters (_id, filter) values (201, 'B'), (201, 'C'), (202, 'C'), (202, 'D')");
        db.execSQL("insert into event_filters (_id, filter) values (301, 'B'), (301, 'D'), (302, 'A')");
        FiltersDataHelper filters = new FiltersDataHelper(db);
        filters.addFilter(new FiltersModel(0, "C", "G"));
        // Gives one string per item as id:enabled, news and events together, sorted as text.
        String enabled = "select _id || ':' || enabled from news union all select _id || ':' || enabled from events order by 1";

        // Without advanced filtering, an item needs all its filters on: 201 and 202 both have C,
        // so both are 0, while 301 (B, D) and 302 (A) are 1.
        filters.updateEnabledForFilter(false);
        assertEquals("[201:0, 202:0, 301:1, 302:1]", rows(db, enabled).toString());

        // With advanced filtering, each group in which an item has filters needs one filter on:
        // 201 has B on in G1, so it is 1; 202's only G1 filter is C, so it is 0 even though D in
        // G2 is on.
        filters.updateEnabledForFilter(true);
        assertEquals("[201:1, 202:0, 301:1, 302:1]", rows(db, enabled).toString());
        dataSource.close();
    }

    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> rows = new ArrayList<String>();
        // Reads only the first column of each row, and closes the cursor before returning.
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }
}
