/*
 * Tests ServiceRequest's content import against BackendStandIn, reading the results from the
 * SQLite database through DataSource and from AppTreeGlobalStorage. pullDown repeats a list
 * screen's refresh: import, then an image download on success, then a reload of the global
 * storage. Each test runs a first import, changes content.json through the backend helper, and
 * pulls again. The tests check that only items with a newer change time are fetched, that a dead
 * backend or a malformed record stores nothing, that a signed-in account brings its groups and
 * barcode, and that disabled filters reach both the items and the device registration.
 */
package com.mirivia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.PreferenceData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private DataSource dataSource;
    /**
     * Kept in a field so a test can inspect which images the last pull queued.
     */
    private ImageCacheManager imageCache;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(folder.getRoot());
        dataSource = new DataSource(context);
        // The database must be open before pullDown, which reads and writes through dataSource.
        dataSource.open();
    }

    @After
    public void tearDown() {
        backend.stop();
        dataSource.close();
    }

    // what a list screen's GetDataFromServer does on pull-down (NewsListActivity)
    private boolean pullDown() {
        SharedPreferences pref = PreferenceData.getSharedPreferences(context);
        String custId = context.getResources().getString(R.string.CUST_ID);
        // The request mode is chosen by the REQUEST_METHOD resource, and is ADV only when it is
        // exactly "ADV".
        boolean isAdvRequest = context.getResources().getString(R.string.REQUEST_METHOD).equals("ADV");
        imageCache = new ImageCacheManager(context);
        // The last two arguments are the signed-in email ("" when none) and whether the filters
        // changed since the last import.
        boolean updateSuccessfull = ServiceRequest.importNewData(dataSource, imageCache, custId, false, isAdvRequest, context,
                pref.getString("user_email", ""), pref.getBoolean("HasFilterChanged", false));
        // Images are downloaded only after a successful import.
        if (updateSuccessfull) {
            imageCache.startDownload(custId);
        }
        // The global storage is reloaded only when the label table holds a non-empty
        // APP_LAST_UPDATED, so after a failed pull it still reflects the last good import.
        if (new LabelDataHelper(dataSource.getDatabase()).getLabel("APP_LAST_UPDATED").length() > 0) {
            ServiceRequest.populateGlobalStorage(dataSource);
        }
        return updateSuccessfull;
    }

    /**
     * Joins the first column of every row with commas: rows 501 and 502 would give "501,502", and
     * no rows give "".
     */
    private String query(String sql) {
        Cursor cursor = dataSource.getDatabase().rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (cursor.moveToNext()) {
            sb.append(sb.length() > 0 ? "," : "").append(cursor.getString(0));
        }
        cursor.close();
        return sb.toString();
    }

    @Test
    public void pullDownImportsEverythingFromTheBackend() {
        assertTrue(pullDown());

        // One row of ten counts in table order, e.g. 4 articles and 14 home buttons, which match
        // the 14 Home entries a member sees.
        assertEquals("4,2,2,2,2,2,2,3,11,14", query("select (select count(*) from articles) || ',' || (select count(*) from news)"
                + " || ',' || (select count(*) from events) || ',' || (select count(*) from services) || ',' || (select count(*) from directory)"
                + " || ',' || (select count(*) from messages) || ',' || (select count(*) from social_feed) || ',' || (select count(*) from social_feed_data)"
                + " || ',' || (select count(*) from key_value) || ',' || (select count(*) from confHSButtons)"));
        assertEquals("Town fair this weekend", query("select title from news where _id = 201"));

        AppTreeGlobalStorage storage = AppTreeGlobalStorage.getInstance();
        assertTrue(storage.isModuleAllowed("news"));
        assertEquals("Mirivia", storage.getLabel("APP_HOME_PAGE_TITLE"));
        assertEquals("#1f5f8b", storage.getConfig("BGCOLOR_TITLE"));
        assertEquals("Community", storage.getNewsCatMap().get("N1"));
        assertEquals("Clubs", storage.getDirCatMap().get("D2"));
        List<String> rootArticles = new ArrayList<String>();
        for (SimpleRowItem item : storage.getRootArticlesList()) {
            rootArticles.add(item.getTitle() + "/" + item.getLinkType() + "/" + item.getDesc());
        }
        // Root articles, each as title, link type and description, in the order the storage lists
        // them.
        assertEquals("[Welcome/D/101, Guides/G/102, Our website/L/104]", rootArticles.toString());

        assertTrue(imageCache.getImagesToBeDownloaded().contains("/i/news/201.png"));
        // Every queued image must now exist in the cache folder under its local file name.
        for (String img : imageCache.getImagesToBeDownloaded()) {
            assertTrue(img, new File(context.getFilesDir(), "_image_cache_/" + imageCache.getImgFileLocalName(img)).isFile());
        }
    }

    @Test
    public void secondPullDownBringsOnlyWhatChangedSinceTheFirst() throws Exception {
        assertTrue(pullDown());
        // A newer change time brings the new title in.
        backend.editItem("news", 201, "2024-06-01 00:00:00", "t", "Town fair moved");
        // Setting "e" to 0 with a newer time makes the import drop item 502, leaving only 501.
        backend.editItem("directory", 502, "2024-06-01 00:00:01", "e", 0);
        // A change with no newer time is not fetched, so service 401 keeps its old title.
        backend.editItem("service", 401, null, "t", "Changed without a newer time");

        assertTrue(pullDown());

        assertEquals("Town fair moved", query("select title from news where _id = 201"));
        assertEquals("501", query("select _id from directory"));
        assertEquals("Library", query("select title from services where _id = 401"));
        // APP_LAST_UPDATED becomes the later of the two change times set above.
        assertEquals("2024-06-01 00:00:01", query("select label from lang_label where _id = 'APP_LAST_UPDATED'"));
    }

    @Test
    public void pullDownWithTheBackendDownChangesNothing() throws Exception {
        assertTrue(pullDown());
        backend.editItem("news", 201, "2024-06-01 00:00:00", "t", "Town fair moved");
        // The proxy properties still point at the stopped port, so the import cannot reach the
        // backend.
        backend.stop();

        // The import fails, and both the news title and APP_LAST_UPDATED keep their values from
        // the first pull.
        assertFalse(pullDown());

        assertEquals("Town fair this weekend", query("select title from news where _id = 201"));
        assertEquals("2024-05-01 09:00:43", query("select label from lang_label where _id = 'APP_LAST_UPDATED'"));
    }

    @Test
    public void pullDownWithARecordLackingAKeyFailsAndStoresNoneOfIt() throws Exception {
        assertTrue(pullDown());
        backend.editItem("news", 201, "2024-06-01 00:00:00", "t", "Town fair moved");
        JSONObject content = backend.content();
        // The first event gets a newer time but loses its "t" key, so it is part of the next
        // import yet malformed.
        content.getJSONArray("events").getJSONObject(0).put("changed", "2024-06-01 00:00:01").remove("t");
        backend.save(content);

        // The import fails as a whole, so the valid news edit fetched in the same round is not
        // stored either.
        assertFalse(pullDown());

        assertEquals("Town fair this weekend", query("select title from news where _id = 201"));
        assertEquals("2024-05-01 09:00:43", query("select label from lang_label where _id = 'APP_LAST_UPDATED'"));
    }

    @Test
    public void pullDownOfALoggedInUserBringsTheGroupsAndBarcodeOfTheAccount() {
        // commit() writes synchronously, so pullDown reads the email right away.
        PreferenceData.getSharedPreferences(context).edit().putString("user_email", "member@mirivia.example").commit();

        assertTrue(pullDown());

        // The account's groups are stored as rows, sorted here to keep the comparison stable.
        assertEquals("G7,VU", query("select user_group from user_groups order by user_group"));
        assertEquals("100200300", PreferenceData.getSharedPreferences(context).getString("barcode", ""));
        // The account's barcode is saved in the preferences, and its image is fetched into the
        // same cache as the other images.
        assertTrue(new File(context.getFilesDir(), "_image_cache_/_i_barcode_100200300.img").isFile());
    }

    @Test
    public void categoriesAndFiltersAreStoredWithItemsAndDisabledFiltersDisableThem() throws Exception {
        assertTrue(pullDown());
        assertEquals("N1", query("select cat from news_cat where _id = 201"));
        assertEquals("A,B", query("select filter from news_filters where _id = 202 order by filter"));

        // the user turns filter B off (FiltersActivity); the device is registered for push
        dataSource.getDatabase().execSQL("insert into filters (flag, key, key_type) values (0, 'B', 'G')");
        // The returned id is stored as AppTreeDeviceId, and HasFilterChanged makes the next import
        // send the filters along.
        String deviceId = ServiceRequest.registerWithServer("fcm-token", context.getResources().getString(R.string.CUST_ID), context);
        PreferenceData.getSharedPreferences(context).edit().putString("AppTreeDeviceId", deviceId).putBoolean("HasFilterChanged", true).commit();
        // An edit with no fields only raises the change time, so both news items are imported
        // again and their enabled state is recomputed.
        backend.editItem("news", 201, "2024-06-01 00:00:00");
        backend.editItem("news", 202, "2024-06-01 00:00:00");

        assertTrue(pullDown());

        // Item 202 carries filter B, which is now off, so it is disabled; item 201 stays enabled.
        assertEquals("201:1,202:0", query("select _id || ':' || enabled from news order by _id"));
        // The flag is cleared once the import has sent the filters.
        assertFalse(PreferenceData.getSharedPreferences(context).getBoolean("HasFilterChanged", true));
        String devices = new String(Files.readAllBytes(new File(backend.getDataDir(), "devices.json").toPath()));
        // Whitespace is removed so the check does not depend on how devices.json is formatted;
        // only the enabled filter A is listed.
        assertTrue(devices, devices.replaceAll("\\s", "").contains("\"filters\":[\"A\"]"));
        // content, device ids, filters and images travel over HTTPS only
        String log = new String(Files.readAllBytes(new File(backend.getDataDir(), "server.log").toPath()));
        // The log must show the device POST to the f_rid endpoint over HTTPS, and no request over
        // plain http.
        assertTrue(log, log.contains("POST https://api.backend.example/api/f_rid/") && !log.contains(" http://"));
    }
}
