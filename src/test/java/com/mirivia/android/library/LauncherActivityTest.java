package com.mirivia.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.utils.BackendStandIn;
import com.mirivia.app.PreferenceData;
import com.mirivia.app.activity.HomeActivity;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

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

    /** Starts the screen an intent names, as the system would. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen of intent and runs its background work until it finishes (a loading screen). */
    public static Activity startAndFinish(Intent intent) throws Exception {
        Activity activity = open(intent);
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The launcher intent of the app, as a phone's home screen starts it, followed into the screen it opens. */
    public static ActivityController<HomeActivity> startApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a phone has an Android id, which the app sends as its device id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c1a2b3d4e5f6071");
        Activity launcher = startAndFinish(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /** "title badge" of each row of a list of SimpleRowItems (no header or footer). */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SimpleRowItem item = (SimpleRowItem) adapter.getItem(i);
            if (!item.isHeader() && !item.isFooter()) {
                rows.add((item.getTitle() + " " + item.getBadge()).trim());
            }
        }
        return rows;
    }

    public static int position(ListView list, String title) {
        int i = 0;
        while (!((SimpleRowItem) list.getAdapter().getItem(i)).getTitle().equals(title)) {
            i++;
        }
        return i;
    }

    private static BadgeView badgeIn(View view) {
        if (view instanceof BadgeView) {
            return (BadgeView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BadgeView badge = badgeIn(((ViewGroup) view).getChildAt(i));
            if (badge != null) {
                return badge;
            }
        }
        return null;
    }

    @Test
    public void startsIntoHomeWithItsButtonsDrawerAndRefresh() throws Exception {
        // a member signed in before: the import brings the member's buttons and new messages
        PreferenceData.setString(RuntimeEnvironment.getApplication(), "user_email", "member@mirivia.example");

        ActivityController<HomeActivity> homeController = startApp();
        HomeActivity home = homeController.get();
        ListView homeList = home.findViewById(R.id.home_list);
        List<String> homeRows = rows(homeList);
        assertEquals("[News, Events, Services, Directory, News feed, Messages 2, Member card, Settings, Welcome, Guides, Our website, About us, Notifications, Filters]", homeRows.toString());
        int messages = position(homeList, "Messages");
        assertEquals("2", badgeIn(homeList.getAdapter().getView(messages, null, homeList)).getText().toString());

        // News opens with the left drawer, which lists the same entries
        int newsRow = position(homeList, "News");
        homeList.performItemClick(homeList.getAdapter().getView(newsRow, null, homeList), newsRow, 0);
        Activity news = open(shadowOf(home).getNextStartedActivity());
        DrawerLayout drawer = news.findViewById(R.id.mainDrawerLayout);
        drawer.openDrawer(news.findViewById(R.id.leftNavView), false);
        assertTrue(drawer.isDrawerOpen(news.findViewById(R.id.leftNavView)));
        assertEquals(homeRows, rows((ListView) news.findViewById(R.id.menu_left_list)));

        // REFRESH brings what changed in the content meanwhile, and returns to Home
        backend.editItem("config_hs_btns", 1, "2030-01-01 00:00:00", "t", "Latest news");
        MenuItem refresh = null;
        for (int i = 0; i < home.toolbar.getMenu().size(); i++) {
            if (home.toolbar.getMenu().getItem(i).getTitle().equals("REFRESH")) {
                refresh = home.toolbar.getMenu().getItem(i);
            }
        }
        home.onOptionsItemSelected(refresh);
        Activity refreshing = startAndFinish(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(refreshing).getNextStartedActivity());
        homeController.pause().stop().restart().start().resume();
        assertEquals("Latest news", rows(homeList).get(0));
    }
}
