/*
 * Drives the app end to end under Robolectric against BackendStandIn, which setUp starts on a
 * fresh temporary copy of the sample data and tearDown stops, so each test begins with its own
 * import. The UserActions helpers start the app, read list rows and open entries, and two
 * view-tree walkers find the BadgeView in a list row. The tests cover the Home list and its
 * message badge, the left drawer of a module screen, REFRESH picking up edited content, the
 * recycling of Home rows between buttons, and an import that must finish after the loading screen
 * is destroyed.
 */
package com.mirivia.android.library;

import static com.mirivia.app.UserActions.fromHome;
import static com.mirivia.app.UserActions.menu;
import static com.mirivia.app.UserActions.position;
import static com.mirivia.app.UserActions.rows;
import static com.mirivia.app.UserActions.startAndFinish;
import static com.mirivia.app.UserActions.startApp;
import static com.mirivia.app.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirivia.android.R;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Each test gets its own data folder, so changes made through editItem never reach another
     * test.
     */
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

    /**
     * Searches depth first and returns the first BadgeView found, or null. A view that is not a
     * ViewGroup simply gets no loop iterations.
     */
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

        // The controller is kept so that Home can later be taken through stop and restart.
        ActivityController<HomeActivity> homeController = startApp();
        HomeActivity home = homeController.get();
        ListView homeList = home.findViewById(R.id.home_list);
        List<String> homeRows = rows(homeList);
        // Messages and Member card appear only because a member email is stored; compare the list
        // in importGoesOnToItsEndWhenTheLoadingScreenIsLeft, where they are absent.
        assertEquals("[News, Events, Services, Directory, News feed, Messages 2, Member card, Settings, Welcome, Guides, Our website, About us, Notifications, Filters]", homeRows.toString());
        int messages = position(homeList, "Messages");
        // Passing a null convertView makes the adapter build a fresh row for Messages, whose badge
        // shows the count of 2 new messages.
        assertEquals("2", badgeIn(homeList.getAdapter().getView(messages, null, homeList)).getText().toString());

        // News opens with the left drawer, which lists the same entries
        Activity news = fromHome(home, "News");
        DrawerLayout drawer = news.findViewById(R.id.mainDrawerLayout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(news.findViewById(R.id.leftNavView), false);
        assertTrue(drawer.isDrawerOpen(news.findViewById(R.id.leftNavView)));
        assertEquals(homeRows, rows((ListView) news.findViewById(R.id.menu_left_list)));

        // REFRESH brings what changed in the content meanwhile, and returns to Home
        backend.editItem("config_hs_btns", 1, "2030-01-01 00:00:00", "t", "Latest news");
        menu(home, "REFRESH");
        // REFRESH starts an activity, and startAndFinish runs it to its end.
        Activity refreshing = startAndFinish(shadowOf(home).getNextStartedActivity());
        // The refresh starts no further screen, so Home is returned to by finishing rather than by
        // starting a new Home.
        assertNull(shadowOf(refreshing).getNextStartedActivity());
        // Home goes through stop and restart so it rebuilds the list from the refreshed data,
        // after which row 0 carries the new title.
        homeController.pause().stop().restart().start().resume();
        assertEquals("Latest news", rows(homeList).get(0));
    }

    /** The texts of the badges the view shows. */
    private static String shownBadges(View view) {
        // Only a visible badge counts, so a row whose badge was hidden yields "" rather than its
        // stale text.
        if (view instanceof BadgeView) {
            return view.getVisibility() == View.VISIBLE ? "[" + ((BadgeView) view).getText() + "]" : "";
        }
        String badges = "";
        // The badges are concatenated in tree order, so a row holding two badges would give
        // "[2][2]".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            badges += shownBadges(((ViewGroup) view).getChildAt(i));
        }
        return badges;
    }

    @Test
    public void homeRowReusedForAnotherButtonShowsOnlyTheBadgeOfItsOwn() throws Exception {
        PreferenceData.setString(RuntimeEnvironment.getApplication(), "user_email", "member@mirivia.example");
        HomeActivity home = startApp().get();
        ListView homeList = home.findViewById(R.id.home_list);
        // The row is first built for Messages, so it holds the "2" badge.
        View row = homeList.getAdapter().getView(position(homeList, "Messages"), null, homeList);
        // The same row is then passed back as convertView for Settings, which has no badge, so the
        // old count must be hidden.
        homeList.getAdapter().getView(position(homeList, "Settings"), row, homeList);
        assertEquals("", shownBadges(row));
        // Binding Messages twice must still show one badge, "[2]", and not one badge per bind.
        homeList.getAdapter().getView(position(homeList, "Messages"), row, homeList);
        homeList.getAdapter().getView(position(homeList, "Messages"), row, homeList);
        assertEquals("[2]", shownBadges(row));
    }

    @Test
    public void importGoesOnToItsEndWhenTheLoadingScreenIsLeft() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceData.getSharedPreferences(app);
        // Starts from the package's launch intent, as the launcher would, then leaves and destroys
        // the loading screen right after setup.
        Robolectric.buildActivity(LauncherActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
                .setup().pause().stop().destroy();
        // Waits until the import records either a success date or a failure date, showing that it
        // kept running after the activity was destroyed.
        waitFor(() -> prefs.contains("lastReplicatedDate") || prefs.contains("lastReplicationFailDate"));

        // The default is true, so reading false proves the import cleared the initial-load flag.
        assertFalse(prefs.getBoolean("isInitialLoad", true));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No member email is set here, so Messages and Member card are absent from the list.
        assertEquals("[News, Events, Services, Directory, News feed, Settings, Welcome, Guides, Our website, About us, Notifications, Filters]",
                rows((ListView) home.findViewById(R.id.home_list)).toString());
    }
}
