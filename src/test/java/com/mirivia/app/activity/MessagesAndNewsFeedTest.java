package com.mirivia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.library.CustomListView;
import com.mirivia.android.library.LauncherActivityTest;
import com.mirivia.android.utils.BackendStandIn;
import com.mirivia.android.utils.ImageCacheManager;
import com.mirivia.app.PreferenceData;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndNewsFeedTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(folder.getRoot());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JSONObject content() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(backend.getDataDir(), "content.json").toPath()), StandardCharsets.UTF_8));
    }

    private void save(JSONObject content) throws Exception {
        Files.write(new File(backend.getDataDir(), "content.json").toPath(), content.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    /** A copy of message 601 (no group, no relation) titled "m" + id, related to relatedTo / relatedId / link. */
    private static JSONObject message(JSONObject content, int id, String relatedTo, String relatedId, String link) throws Exception {
        return new JSONObject(content.getJSONArray("messages").getJSONObject(0).toString())
                .put("i", id).put("t", "m" + id).put("rt", relatedTo).put("ri", relatedId).put("pl", link);
    }

    /** The member signed in, the app started into Home. */
    private static ActivityController<HomeActivity> startAsMember() throws Exception {
        PreferenceData.setString(RuntimeEnvironment.getApplication(), "user_email", "member@mirivia.example");
        return LauncherActivityTest.startApp();
    }

    /** Taps the row titled title in a list of SimpleRowItems (left menu rows take their own clicks). */
    private static Intent tap(Activity screen, ListView list, String title) {
        int i = 0;
        while (!((SimpleRowItem) list.getAdapter().getItem(i)).getTitle().equals(title)) {
            i++;
        }
        View row = list.getAdapter().getView(i, null, list);
        if (!row.performClick()) {
            list.performItemClick(row, i, 0);
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent tap(Activity screen, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The text of TextView id in each row. */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Drags the list down from its top, as a user pulls it to refresh, and waits for the import. */
    private static void pullDown(CustomListView list) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 30; y <= 400; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor(() -> !list.isReplicationStarted());
    }

    /** The count the toolbar's navigation icon draws as its badge ("" for none). */
    private static String navigationBadge(Activity screen) {
        Drawable icon = ((Toolbar) screen.findViewById(R.id.toolbar)).getNavigationIcon();
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        icon.setBounds(0, 0, 48, 48);
        icon.draw(canvas);
        return shadowOf(canvas).getTextHistoryCount() > 0 ? shadowOf(canvas).getDrawnTextEvent(0).text : "";
    }

    private static void menu(Activity screen, String title) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if (item.getTitle().equals(title)) {
                screen.onOptionsItemSelected(item);
            }
        }
    }

    @Test
    public void inboxShowsSearchesReadsAndImportsMessages() throws Exception {
        ActivityController<HomeActivity> home = startAsMember();

        // Home > News > left menu > Messages: the menu icon carries the unread count
        Activity news = LauncherActivityTest.open(tap(home.get(), (ListView) home.get().findViewById(R.id.home_list), "News"));
        ((DrawerLayout) news.findViewById(R.id.mainDrawerLayout)).openDrawer(news.findViewById(R.id.leftNavView), false);
        Activity inbox = LauncherActivityTest.open(tap(news, (ListView) news.findViewById(R.id.menu_left_list), "Messages"));
        CustomListView list = inbox.findViewById(R.id.news_list);
        assertEquals("[Town fair, Welcome]", texts(list, R.id.itemTitleTextViewId).toString());
        assertEquals("2", navigationBadge(inbox));

        // search, then open the message: its news, one unread less
        menu(inbox, "SEARCH_VIEW");
        ((EditText) inbox.findViewById(R.id.pageSrchFldId)).setText("fair");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("[Town fair]", texts(list, R.id.itemTitleTextViewId).toString());
        Intent detail = tap(inbox, list, 0);
        assertEquals(NewsDetailActivity.class.getName() + " 201", detail.getComponent().getClassName() + " " + detail.getStringExtra("id"));
        assertEquals("1", navigationBadge(inbox));
        home.pause().stop().restart().start().resume();
        assertTrue(LauncherActivityTest.rows((ListView) home.get().findViewById(R.id.home_list)).contains("Messages 1"));

        // pull-down brings a changed message; the read one keeps its mark
        menu(inbox, "SEARCH_VIEW");
        backend.editItem("messages", 601, "2030-01-01 00:00:00", "t", "Welcome back");
        pullDown(list);
        assertEquals("[Town fair, Welcome back]", texts(list, R.id.itemTitleTextViewId).toString());
        List<Integer> icons = new ArrayList<Integer>();
        for (int i = 0; i < 2; i++) {
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.itemImageViewId);
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("[" + R.drawable.ic_read + ", " + R.drawable.ic_unread + "]", icons.toString());
    }
}
