/*
 * Tests the news, directory and services lists end to end under Robolectric: opening them from
 * Home, the New: marks, category picks kept between visits, search, pull-down imports from a
 * backend run in a temporary folder, and what a tap opens. A tap starts either a detail screen or
 * the contact popup; press opens that popup from its intent, clicks one button and unwraps a
 * chooser, so one popup intent can be tried button by button. The helpers drive the main looper:
 * slide runs the drawer animation, filtered waits for the search filter's background query, and
 * failureTitle reads the error dialog that a failed pull-down shows.
 */
package com.mirivia.app.activity;

import static com.mirivia.app.UserActions.fromHome;
import static com.mirivia.app.UserActions.menu;
import static com.mirivia.app.UserActions.open;
import static com.mirivia.app.UserActions.pick;
import static com.mirivia.app.UserActions.pullDown;
import static com.mirivia.app.UserActions.pullDownAndLeave;
import static com.mirivia.app.UserActions.startApp;
import static com.mirivia.app.UserActions.tap;
import static com.mirivia.app.UserActions.text;
import static com.mirivia.app.UserActions.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.library.CustomListView;
import com.mirivia.android.utils.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue #7: the news, directory and services lists, their details and the contact popup. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Passed to editItem for changes that a pull-down must import.
     */
    private static final String LATER = "2030-01-01 00:00:00";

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

    /** Lets the drawer's slide run to its end. */
    private static void slide(DrawerLayout drawer) {
        // Twenty steps of 50 ms give the drawer one second of main-looper time, and computeScroll
        // after each step moves the slide on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    /** Types into the search field and lets the list's filter answer. */
    private static void search(Activity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.pageSrchFldId)).setText(text);
        filtered();
    }

    /** Lets the list's filter, which queries on a background thread, answer. */
    private static void filtered() throws Exception {
        for (int i = 0; i < 10; i++) {
            // A real sleep is used because the filter's query runs on another thread, which idling
            // the looper does not run; ten rounds give it about half a second, after which the
            // result posted to the main looper is delivered.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String failureTitle() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog was shown or the latest one is dismissed, so a pull-down that
        // works reads as null.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle().toString();
    }

    private static int background(ListView list, int i) {
        // The row is built fresh, and its background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) list.getAdapter().getView(i, null, list).getBackground()).getColor();
    }

    private static String html(Activity screen, int id) {
        // Strips the page up to and including <body> and from </body> on, leaving the body's
        // content; the regex dot does not cross line breaks.
        return shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL().data.replaceAll(".*<body>|</body>.*", "");
    }

    /** The labels of the popup's visible buttons. */
    private static List<String> buttons(Activity popup) {
        List<String> labels = new ArrayList<String>();
        // The buttons are the siblings of the title view; index 0 is skipped, and every other
        // child must be a TextView.
        ViewGroup column = (ViewGroup) popup.findViewById(R.id.titleTxtId).getParent();
        for (int i = 1; i < column.getChildCount(); i++) {
            if (column.getChildAt(i).getVisibility() == View.VISIBLE) {
                labels.add(((TextView) column.getChildAt(i)).getText().toString());
            }
        }
        return labels;
    }

    /** Opens the popup, presses a button and returns the intent it starts (a chooser's inner intent). */
    private static Intent press(Intent popupIntent, int button) throws Exception {
        Activity popup = open(popupIntent);
        // The popup must finish on any button, and this is asserted before the started intent is
        // read.
        popup.findViewById(button).performClick();
        assertTrue(popup.isFinishing());
        Intent started = shadowOf(popup).getNextStartedActivity();
        // A chooser's wrapped intent is returned so that callers check the real action; null means
        // the button started nothing, as with Cancel.
        if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
            started = started.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return started;
    }

    @Test
    public void newsListCategoriesSearchPullDownAndDetail() throws Exception {
        HomeActivity home = startApp().get();
        Activity news = fromHome(home, "News");
        CustomListView list = news.findViewById(R.id.news_list);
        // the first import marks everything new; priority 1 has the platinum colour
        assertEquals("[New: Cup final tickets, New: Town fair this weekend]", titles(list).toString());
        assertEquals(Color.parseColor("#e6f0ff"), background(list, 1));

        menu(news, "SEARCH_VIEW");
        // The search term music matches only the town fair item, although neither title contains
        // the word.
        search(news, "music");
        assertEquals("[New: Town fair this weekend]", titles(list).toString());
        // SEARCH_VIEW again closes the search, and once the filter answers both items are back.
        menu(news, "SEARCH_VIEW");
        filtered();
        assertEquals(2, list.getAdapter().getCount());

        // a plain item opens its detail; the marks are cleared once the list was seen
        Intent detailIntent = tap(news, list, 0);
        assertEquals(NewsDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = open(detailIntent);
        // Title and date are joined, the date in the weekday, short month, day and year form.
        assertEquals("Cup final tickets Sunday Apr 28, 2024", text(detail, R.id.newsDetailTitleId) + " " + text(detail, R.id.newsDetailDateId));
        assertNotNull(((ImageView) detail.findViewById(R.id.newsDetailImgId)).getDrawable());
        assertEquals("<p>Tickets at the club house.</p>", html(detail, R.id.newsDetailWebViewId));
        menu(detail, "FORWARD");
        Intent popup = shadowOf(detail).getNextStartedActivity();
        // The first row, Cup final tickets, is item 202.
        assertEquals("news 202 YES", popup.getStringExtra("type") + " " + popup.getStringExtra("id") + " " + popup.getStringExtra("local"));
        news = fromHome(home, "News");
        list = news.findViewById(R.id.news_list);
        assertEquals("[Cup final tickets, Town fair this weekend]", titles(list).toString());

        // the right drawer narrows the list; the choice is kept
        menu(news, "RIGHT_MENU");
        DrawerLayout drawer = news.findViewById(R.id.mainDrawerLayout);
        // The drawer opens by animation, so slide runs it before isDrawerOpen is checked.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(news.findViewById(R.id.rightNavView)));
        pick(news, "Sport");
        // Back closes the open drawer and leaves the screen showing.
        news.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(news.findViewById(R.id.rightNavView)));
        assertEquals("[Cup final tickets]", titles(list).toString());
        news = fromHome(home, "News");
        list = news.findViewById(R.id.news_list);
        assertEquals("Categories: Sport", text(news, R.id.selected_category_label));
        assertEquals("[Cup final tickets]", titles(list).toString());

        // pulling down imports what changed; with the backend down it fails and the list stays
        backend.editItem("news", 202, LATER, "t", "Cup final sold out");
        pullDown(list);
        // A working pull-down shows no error dialog.
        assertNull(failureTitle());
        // The changed item comes back marked New: and stays within the Sport pick.
        assertEquals("[New: Cup final sold out]", titles(list).toString());
        backend.stop();
        pullDown(list);
        // With the backend stopped, the pull-down shows the failure dialog, and the list keeps its
        // rows and marks.
        assertEquals("Replication Failed", failureTitle());
        assertEquals("[New: Cup final sold out]", titles(list).toString());
    }

    // the screen destroyed while its pull-down import runs (e.g. turned) keeps its database open for the import
    @Test
    public void newsPulledDownLandWhenTheListIsDestroyedDuringTheImport() throws Exception {
        HomeActivity home = startApp().get();
        ActivityController<NewsListActivity> news = Robolectric.buildActivity(NewsListActivity.class, tap(home, R.id.home_list, "News")).setup();
        backend.editItem("news", 202, LATER, "t", "Cup final sold out");
        pullDownAndLeave(news, news.get().findViewById(R.id.news_list), backend);
        // Both rows are marked new on the fresh list, the changed one with its new title.
        assertEquals("[New: Cup final sold out, New: Town fair this weekend]", titles((ListView) fromHome(home, "News").findViewById(R.id.news_list)).toString());
    }

    @Test
    public void listRowsTakeTheDefaultColoursWhenTheBackendSendsNone() throws Exception {
        JSONObject content = backend.content();
        // Without a colors section in content.json, rows fall back to white.
        content.remove("colors");
        backend.save(content);
        Activity news = fromHome(startApp().get(), "News");
        assertEquals(Color.WHITE, background((ListView) news.findViewById(R.id.news_list), 1));
    }

    @Test
    public void newsRowReusedForAnItemWithoutImageShowsNone() throws Exception {
        // Item 202, drawn at position 0, gets an empty iu field, while the item at position 1
        // keeps its image.
        backend.editItem("news", 202, null, "iu", "");
        Activity news = fromHome(startApp().get(), "News");
        ListView list = news.findViewById(R.id.news_list);
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.itemImageViewId)).getDrawable());
        // Row 1's view is passed as convertView for position 0, as a ListView recycles rows, and
        // it must lose the image it held.
        assertEquals("New: Cup final tickets", text(list.getAdapter().getView(0, row, list), R.id.itemTitleTextViewId));
        assertNull(((ImageView) row.findViewById(R.id.itemImageViewId)).getDrawable());
    }

    @Test
    public void directoryListCategoriesSearchPullDownAndDetail() throws Exception {
        HomeActivity home = startApp().get();
        Activity directory = fromHome(home, "Directory");
        CustomListView list = directory.findViewById(R.id.directory_list);
        assertEquals("[New: Town council Ann Clerk, New: Football club Bob Coach]", titles(list).toString());
        // The description view shows field a of item 501, which is edited further below.
        assertEquals("2 Main Street", text(list.getAdapter().getView(0, null, list), R.id.itemViewDescTextViewId));

        menu(directory, "SEARCH_VIEW");
        search(directory, "Coach");
        // The search term Coach matches the contact name shown in the title.
        assertEquals("[New: Football club Bob Coach]", titles(list).toString());
        menu(directory, "SEARCH_VIEW");
        filtered();
        assertEquals(2, list.getAdapter().getCount());

        menu(directory, "RIGHT_MENU");
        pick(directory, "Council");
        assertEquals("[Town council Ann Clerk]", titles(list).toString());
        directory = fromHome(home, "Directory");
        list = directory.findViewById(R.id.directory_list);
        assertEquals("Categories: Council", text(directory, R.id.selected_category_label));
        assertEquals("[Town council Ann Clerk]", titles(list).toString());
        // All is picked again so that the pull-down below is checked on the full list.
        pick(directory, "All");

        // pulling down brings the changes: an item no longer published leaves the list
        backend.editItem("directory", 501, LATER, "a", "3 Main Street");
        backend.editItem("directory", 502, LATER, "pe", "2020-01-01");
        pullDown(list);
        // Only 501 remains, and its description shows the new value of field a.
        assertEquals("[New: Town council Ann Clerk]", titles(list).toString());
        assertEquals("3 Main Street", text(list.getAdapter().getView(0, null, list), R.id.itemViewDescTextViewId));

        // an item with a phone opens the popup, whose More details opens the detail
        Intent popup = tap(directory, list, 0);
        // A tap on a directory row starts the popup with type dir and the item id as a string.
        assertEquals("dir 501", popup.getStringExtra("type") + " " + popup.getStringExtra("id"));
        // More details in the popup starts the detail, which open then shows.
        Activity detail = open(press(popup, R.id.moreDetailsBtnId));
        assertEquals("Town council Ann Clerk", text(detail, R.id.dirDetailTitleId));
        assertEquals("3 Main Street", text(detail, R.id.dirDetailAddId));
        assertNotNull(((ImageView) detail.findViewById(R.id.dirDetailImgId)).getDrawable());
        assertEquals("<p>Council offices.</p>", html(detail, R.id.dirDetailWebViewId));
        detail.findViewById(R.id.DirHeaderSecId).performClick();
        // The detail's header starts the popup again, marked local YES.
        assertEquals("YES", shadowOf(detail).getNextStartedActivity().getStringExtra("local"));

        backend.stop();
        pullDown(list);
        // The failed pull-down shows the dialog, and the list keeps 501, whose row has already
        // lost its mark.
        assertEquals("Replication Failed", failureTitle());
        assertEquals("[Town council Ann Clerk]", titles(list).toString());
    }

    @Test
    public void serviceListCategoriesSearchPullDownAndDetail() throws Exception {
        HomeActivity home = startApp().get();
        Activity services = fromHome(home, "Services");
        CustomListView list = services.findViewById(R.id.service_list);
        assertEquals("[New: Library, New: Recycling centre]", titles(list).toString());
        // The right sub-description of the second row shows the service's dis value.
        assertEquals("2.1", text(list.getAdapter().getView(1, null, list), R.id.itemSubDescRightTextViewId));
        assertEquals(Color.parseColor("#f2f2f2"), background(list, 1));

        menu(services, "SEARCH_VIEW");
        // The search term Green matches the recycling centre, whose title does not contain it.
        search(services, "Green");
        assertEquals("[New: Recycling centre]", titles(list).toString());
        menu(services, "SEARCH_VIEW");
        filtered();
        assertEquals(2, list.getAdapter().getCount());

        menu(services, "RIGHT_MENU");
        pick(services, "Environment");
        assertEquals("[Recycling centre]", titles(list).toString());
        // The Environment pick is kept on return.
        services = fromHome(home, "Services");
        list = services.findViewById(R.id.service_list);
        assertEquals("[Recycling centre]", titles(list).toString());

        Intent popup = tap(services, list, 0);
        assertEquals("service 402", popup.getStringExtra("type") + " " + popup.getStringExtra("id"));
        Activity detail = open(press(popup, R.id.moreDetailsBtnId));
        // Title, address and the dis value are joined for one assertion.
        assertEquals("Recycling centre 9 Green Road 2.1", text(detail, R.id.serviceDetailTitleId) + " "
                + text(detail, R.id.serviceDetailAddressId) + " " + text(detail, R.id.serviceDetailLocId));
        assertEquals("<p>Bring sorted waste.</p>", html(detail, R.id.serviceDetailWebViewId));
        menu(detail, "FORWARD");
        assertEquals("YES", shadowOf(detail).getNextStartedActivity().getStringExtra("local"));

        // Changing only dis updates the row's right text after the pull-down, and the row is
        // marked New: again.
        backend.editItem("service", 402, LATER, "dis", "1.8");
        pullDown(list);
        assertEquals("[New: Recycling centre]", titles(list).toString());
        assertEquals("1.8", text(list.getAdapter().getView(0, null, list), R.id.itemSubDescRightTextViewId));
        backend.stop();
        pullDown(list);
        assertEquals("Replication Failed", failureTitle());
        assertEquals("[New: Recycling centre]", titles(list).toString());
    }

    @Test
    public void contactPopupShowsTheItemsActionsAndStartsThem() throws Exception {
        // Item 501 gets m, ws and ml values, so its popup also shows Mobile, Website and Map.
        backend.editItem("directory", 501, null, "m", "07700 900123", "ws", "www.mirivia.example/council", "ml", "maps.example/?q=Main");
        HomeActivity home = startApp().get();
        Activity directory = fromHome(home, "Directory");
        ListView list = directory.findViewById(R.id.directory_list);
        Intent popup = tap(directory, list, 0);
        assertEquals("[More details, Phone, Mobile, SMS, Email, Website, Map, Share, Cancel]", buttons(open(popup)).toString());
        // Item 502, without those fields, shows only More details, Phone, Email, Share and Cancel.
        Activity other = open(tap(directory, list, 1));
        assertEquals("Football club Bob Coach", text(other, R.id.titleTxtId));
        assertEquals("[More details, Phone, Email, Share, Cancel]", buttons(other).toString());

        // press opens a new popup from the same intent for each button, since every press finishes
        // its popup.
        assertEquals("tel:555-0100", press(popup, R.id.callPhoneBtnId).getDataString());
        // The call intent drops the space from the mobile number, while the SMS address extra
        // keeps it.
        assertEquals("tel:07700900123", press(popup, R.id.callMobileBtnId).getDataString());
        assertEquals("07700 900123", press(popup, R.id.sendSmsBtnId).getStringExtra("address"));
        assertEquals("council@mirivia.example", press(popup, R.id.sendEmailBtnId).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent web = press(popup, R.id.visitWebSiteBtnId);
        assertEquals(WebViewer.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.mirivia.example/council", web.getStringExtra("url"));
        assertEquals("http://maps.example/?q=Main", press(popup, R.id.visitMapBtnId).getStringExtra("url"));
        // Share sends a link built from the item id inside a chooser, which press unwraps.
        assertEquals("http://www.mirivia.example/x/d/id/501", press(popup, R.id.shareDetailsBtnId).getStringExtra(Intent.EXTRA_TEXT));
        Intent more = press(popup, R.id.moreDetailsBtnId);
        assertEquals(DirectoryDetailActivity.class.getName() + " 501", more.getComponent().getClassName() + " " + more.getStringExtra("id"));
        // Cancel finishes the popup without starting anything.
        assertNull(press(popup, R.id.cancelBtnId));
    }

    @Test
    public void categoryNarrowingSearchAndDetailOrPopupRules() throws Exception {
        // Item 201 gets a phone and dvp 1, item 202 a website, and service 401 loses p and d.
        backend.editItem("news", 201, null, "p", "555-0300", "dvp", "1");
        backend.editItem("news", 202, null, "ws", "www.mirivia.example/cup");
        backend.editItem("service", 401, null, "p", "", "d", "");
        HomeActivity home = startApp().get();
        Activity news = fromHome(home, "News");
        ListView list = news.findViewById(R.id.news_list);

        // categories: several can be picked and unpicked, All takes them back
        pick(news, "Sport");
        // pick toggles categories without opening the drawer, and two picks show Several.
        pick(news, "Community");
        assertEquals("Categories: Several", text(news, R.id.selected_category_label));
        assertEquals(2, list.getAdapter().getCount());
        // Picking Sport again removes it and leaves Community's item.
        pick(news, "Sport");
        assertEquals("[Town fair this weekend]", titles(list).toString());
        pick(news, "All");
        assertEquals(2, list.getAdapter().getCount());
        // a category given by the caller is fixed: no drawer
        Activity fixed = open(new Intent(home, DirectoryListActivity.class).putExtra("category", "D2"));
        assertEquals("[New: Football club Bob Coach]", titles((ListView) fixed.findViewById(R.id.directory_list)).toString());
        assertNull(fixed.findViewById(R.id.menu_right_list));

        // search within a category
        pick(news, "Sport");
        search(news, "fair");
        // Within Sport nothing matches fair, because the fair item shows only under Community.
        assertEquals(0, list.getAdapter().getCount());
        search(news, "tickets");
        assertEquals("[Cup final tickets]", titles(list).toString());
        // An empty search and All restore the full list for the tap checks.
        search(news, "");
        pick(news, "All");

        // detail or popup: disable_viewpopup opens the detail despite a phone; contact data opens the popup;
        // an item with neither contact data nor description opens a popup with no More details
        assertEquals(NewsDetailActivity.class.getName(), tap(news, list, 1).getComponent().getClassName());
        assertEquals(ContactDialogActivity.class.getName(), tap(news, list, 0).getComponent().getClassName());
        Activity services = fromHome(home, "Services");
        Intent popup = tap(services, (ListView) services.findViewById(R.id.service_list), 0);
        assertEquals("service 401", popup.getStringExtra("type") + " " + popup.getStringExtra("id"));
        assertEquals("[Share, Cancel]", buttons(open(popup)).toString());
    }
}
