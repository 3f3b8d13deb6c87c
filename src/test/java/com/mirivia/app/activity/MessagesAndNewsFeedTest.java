package com.mirivia.app.activity;

import static com.mirivia.app.UserActions.fromHome;
import static com.mirivia.app.UserActions.menu;
import static com.mirivia.app.UserActions.open;
import static com.mirivia.app.UserActions.pick;
import static com.mirivia.app.UserActions.pullDown;
import static com.mirivia.app.UserActions.pullDownAndLeave;
import static com.mirivia.app.UserActions.rows;
import static com.mirivia.app.UserActions.startApp;
import static com.mirivia.app.UserActions.tap;
import static com.mirivia.app.UserActions.texts;
import static com.mirivia.app.UserActions.titles;
import static com.mirivia.app.UserActions.waitFor;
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
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.library.CustomListView;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * End-to-end tests of the messages inbox and the news feed. Each test gets its own backend, whose
 * data lives in the test's temporary folder, so edits made by one test never reach another.
 */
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
        // Stops this test's backend; the next test starts its own in setUp.
        backend.stop();
    }

    /** A copy of message 601 (no group, no relation) titled "m" + id, related to relatedTo / relatedId / link. */
    private static JSONObject message(JSONObject content, int id, String relatedTo, String relatedId, String link) throws Exception {
        // The message is re-parsed from its string, so the put calls below change a new object and
        // never message 0 inside content. The result is not added to content; the caller must
        // append it and save.
        return new JSONObject(content.getJSONArray("messages").getJSONObject(0).toString())
                .put("i", id).put("t", "m" + id).put("rt", relatedTo).put("ri", relatedId).put("pl", link);
    }

    /** The member signed in, the app started into Home. */
    private static ActivityController<HomeActivity> startAsMember() throws Exception {
        // Set before the app starts, so that the start already sees a signed-in member.
        PreferenceData.setString(RuntimeEnvironment.getApplication(), "user_email", "member@mirivia.example");
        return startApp();
    }

    /** The count the toolbar's navigation icon draws as its badge ("" for none). */
    private static String navigationBadge(Activity screen) {
        Drawable icon = ((Toolbar) screen.findViewById(R.id.toolbar)).getNavigationIcon();
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        // A drawable's bounds are empty until set, so without this call it would draw nothing.
        icon.setBounds(0, 0, 48, 48);
        icon.draw(canvas);
        // Only the first text drawn is read; an icon that draws no text gives "".
        return shadowOf(canvas).getTextHistoryCount() > 0 ? shadowOf(canvas).getDrawnTextEvent(0).text : "";
    }

    @Test
    public void inboxShowsSearchesReadsAndImportsMessages() throws Exception {
        ActivityController<HomeActivity> home = startAsMember();

        // Home > News > left menu > Messages: the menu icon carries the unread count
        Activity news = fromHome(home.get(), "News");
        ((DrawerLayout) news.findViewById(R.id.mainDrawerLayout)).openDrawer(news.findViewById(R.id.leftNavView), false);
        Activity inbox = open(tap(news, R.id.menu_left_list, "Messages"));
        CustomListView list = inbox.findViewById(R.id.news_list);
        assertEquals("[Town fair, Welcome]", titles(list).toString());
        // Both messages start unread, hence 2.
        assertEquals("2", navigationBadge(inbox));

        // search, then open the message: its news, one unread less
        menu(inbox, "SEARCH_VIEW");
        ((EditText) inbox.findViewById(R.id.pageSrchFldId)).setText("fair");
        // Waits until the list has narrowed to the one match before reading its rows.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("[Town fair]", titles(list).toString());
        Intent detail = tap(inbox, list, 0);
        // Class and id are compared as one string, so a failure shows both.
        assertEquals(NewsDetailActivity.class.getName() + " 201", detail.getComponent().getClassName() + " " + detail.getStringExtra("id"));
        // Opening the message marked it read: the count goes from 2 to 1.
        assertEquals("1", navigationBadge(inbox));
        // Home is cycled back to resumed so that its list is rebuilt with the new count.
        home.pause().stop().restart().start().resume();
        assertTrue(rows((ListView) home.get().findViewById(R.id.home_list)).contains("Messages 1"));

        // pull-down brings a changed message; the read one keeps its mark
        menu(inbox, "SEARCH_VIEW");
        // Dated after every other item, so the next import, which asks only for what changed since
        // the last one, includes this edit.
        backend.editItem("messages", 601, "2030-01-01 00:00:00", "t", "Welcome back");
        pullDown(list);
        assertEquals("[Town fair, Welcome back]", titles(list).toString());
        List<Integer> icons = new ArrayList<Integer>();
        for (int i = 0; i < 2; i++) {
            // A row built with no convertView reflects the adapter's current data, not a recycled
            // row.
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.itemImageViewId);
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("[" + R.drawable.ic_read + ", " + R.drawable.ic_unread + "]", icons.toString());
    }

    @Test
    public void messageOpensWhatItRelatesToOrSaysThereIsNothingMore() throws Exception {
        JSONObject content = backend.content();
        // Each row holds relatedTo, relatedId and link for messages m610 to m619, in that order.
        String[][] messages = {
                { "articles", "101", "" }, { "articles", "102", "" }, { "articles", "104", "" }, { "events", "301", "" },
                { "directory", "501", "" }, { "services", "401", "" }, { "feed", "701", "http://www.mirivia.example/p1" },
                { "feed", "701", "" }, { "news", "", "" }, { "news", "299", "" } };
        for (int i = 0; i < messages.length; i++) {
            content.getJSONArray("messages").put(message(content, 610 + i, messages[i][0], messages[i][1], messages[i][2]));
        }
        // Saved before the app starts, so the first import already contains the ten messages.
        backend.save(content);
        HomeActivity home = startAsMember().get();
        Activity inbox = fromHome(home, "Messages");
        ListView list = inbox.findViewById(R.id.news_list);

        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String title = titles(list).get(i);
            Intent next = tap(inbox, list, i);
            if (next != null) {
                String what = next.hasExtra("url") ? next.getStringExtra("url") : next.getStringExtra("id");
                // The package part is cut off the short class name: ".activity.NewsDetailActivity"
                // gives "NewsDetailActivity". A url extra is preferred over an id.
                opened.add(title + " " + next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + (what != null ? " " + what : ""));
            } else if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
                opened.add(title + ": " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                // Dismissed so that a later tap that shows no dialog cannot be credited with this
                // one's text. A tap that neither starts a screen nor shows a dialog adds nothing
                // to the list.
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            }
        }
        // The same kind can lead to different screens: articles 101, 102 and 104 open three
        // different screens. A feed message opens its link, or the feed if it has none. News with
        // no id opens the list, while news 299 gets the dialog.
        assertEquals("[Town fair NewsDetailActivity 201, Welcome: There are no further details., m610 AboutUsActivity 101, m611 CategoryListActivity 102,"
                + " m612 WebViewer http://www.mirivia.example, m613 EventDetailActivity 301, m614 DirectoryDetailActivity 501,"
                + " m615 ServiceDetailActivity 401, m616 WebViewer http://www.mirivia.example/p1, m617 SocialFeedActivity,"
                + " m618 NewsListActivity, m619: There are no further details.]", opened.toString());
    }

    // With APP_FILTER_BASED_GROUPING "0" the inbox lists only the messages for the member's groups
    // (group VU reads as "lu", logged-in users); the badge counts the unread ones among them.
    @Test
    public void badgeCountsTheUnreadMessagesOfTheMembersGroups() throws Exception {
        JSONObject content = backend.content();
        content.put("APP_FILTER_BASED_GROUPING", "0");
        content.getJSONArray("messages").getJSONObject(1).put("ug", "lu");
        content.getJSONArray("messages").put(message(content, 610, "", "", "").put("ug", "G7"));
        content.getJSONArray("messages").put(message(content, 611, "", "", "").put("ug", "G9"));
        backend.save(content);
        HomeActivity home = startAsMember().get();

        // The count is checked on Home before the inbox opens: three listed, all unread.
        assertTrue(rows((ListView) home.findViewById(R.id.home_list)).contains("Messages 3"));
        Activity inbox = fromHome(home, "Messages");
        // m611 (group G9) is the only one left out.
        assertEquals("[Town fair, Welcome, m610]", titles((ListView) inbox.findViewById(R.id.news_list)).toString());
    }

    @Test
    public void newsFeedShowsPostsAndPromotedItemsOpensSharesAndImports() throws Exception {
        JSONObject content = backend.content();
        content.getJSONObject("lang_labels").put("APP_DOC_NEW_DATA", "New: ").put("APP_ENABLE_NEWSFEED_CB", "Y");
        backend.save(content);
        // Started without signing in; the feed is reached with no member.
        HomeActivity home = startApp().get();
        // Built through a controller so that the test can later cycle the feed's lifecycle and see
        // the "New: " marks go.
        ActivityController<SocialFeedActivity> feed = Robolectric.buildActivity(SocialFeedActivity.class,
                tap(home, R.id.home_list, "News feed")).setup();
        CustomListView list = feed.get().findViewById(R.id.socialfeed_list);
        // Two posts of the same feed share the title "Mirivia on the web".
        assertEquals("[New: Town fair this weekend, New: Mirivia on the web, New: Mirivia on the web, New: Club updates]",
                texts(list, R.id.socialFeedItemTitleId).toString());
        assertEquals("[Town fair this weekend, New season of events announced., Road works on Main Street., Training moved to Wednesday.]",
                texts(list, R.id.socialFeedMsgId).toString());
        // the post's text is drawn in the row's foreground colour, as its title
        View post = list.getAdapter().getView(1, null, list);
        // Compared with each other rather than with a fixed colour.
        assertEquals(((TextView) post.findViewById(R.id.socialFeedItemTitleId)).getCurrentTextColor(),
                ((TextView) post.findViewById(R.id.socialFeedMsgId)).getCurrentTextColor());

        // a post opens its link, the promoted news its detail; the share button opens the contact popup
        assertEquals("http://www.mirivia.example/p1", tap(feed.get(), list, 1).getStringExtra("url"));
        Intent news = tap(feed.get(), list, 0);
        assertEquals(NewsDetailActivity.class.getName() + " 201", news.getComponent().getClassName() + " " + news.getStringExtra("id"));
        // The share button of the row built above, which is the post with the p1 link.
        post.findViewById(R.id.showShareBtn_NF).performClick();
        Intent share = shadowOf(feed.get()).getNextStartedActivity();
        assertEquals(ContactDialogActivity.class.getName() + " facebook http://www.mirivia.example/p1",
                share.getComponent().getClassName() + " " + share.getStringExtra("type") + " " + share.getStringExtra("url"));

        // back on the feed the items seen are no longer new; a pull-down brings a changed post
        feed.pause().stop().restart().start().resume();
        // All four items lose the prefix, not only the two that were tapped.
        assertEquals("[Town fair this weekend, Mirivia on the web, Mirivia on the web, Club updates]", texts(list, R.id.socialFeedItemTitleId).toString());
        // The post is keyed by its string id, p3. It is dated after everything else so the
        // pull-down's import includes it; p3 is row 3.
        backend.editItem("feeddata", "p3", "2030-01-01 00:00:00", "d", "Training is back on Tuesday.");
        pullDown(list);
        assertEquals("Training is back on Tuesday.", texts(list, R.id.socialFeedMsgId).get(3));

        // the category menu chooses one feed
        menu(feed.get(), "RIGHT_MENU");
        pick(feed.get(), "Club updates");
        assertEquals("[Training is back on Tuesday.]", texts(list, R.id.socialFeedMsgId).toString());
    }

    // a home button for one feed opens the news feed on that feed
    @Test
    public void newsFeedOpenedForOneFeedShowsThatFeed() throws Exception {
        backend.editItem("config_hs_btns", 5, null, "mk", "702", "kt", "C");
        HomeActivity home = startApp().get();
        Activity feed = fromHome(home, "News feed");
        // Only feed 702's single post is shown.
        assertEquals("[Training moved to Wednesday.]", texts((ListView) feed.findViewById(R.id.socialfeed_list), R.id.socialFeedMsgId).toString());
    }

    @Test
    public void feedPulledDownLandsWhenTheFeedIsDestroyedDuringTheImport() throws Exception {
        HomeActivity home = startApp().get();
        ActivityController<SocialFeedActivity> feed = Robolectric.buildActivity(SocialFeedActivity.class,
                tap(home, R.id.home_list, "News feed")).setup();
        backend.editItem("feeddata", "p3", "2030-01-01 00:00:00", "d", "Training is back on Tuesday.");
        // The feed is destroyed while the pulled-down import is still running.
        pullDownAndLeave(feed, feed.get().findViewById(R.id.socialfeed_list), backend);
        // The edit appears in a newly opened feed: the import completed even though its screen was
        // gone.
        assertEquals("Training is back on Tuesday.", texts((ListView) fromHome(home, "News feed").findViewById(R.id.socialfeed_list), R.id.socialFeedMsgId).get(3));
    }

    @Test
    public void feedRowReusedForAPostWithoutFeedImageShowsNone() throws Exception {
        backend.editItem("feeds", 702, null, "iu", "/i/feed/702.png");  // not on the server
        Activity feed = fromHome(startApp().get(), "News feed");
        ListView list = feed.findViewById(R.id.socialfeed_list);
        // A fresh row for position 1, whose post shows a feed image.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.socialFeedItemImgId).getVisibility());
        // Passing row as convertView reuses it, as a scrolling list does. Row 3's post has no
        // image, so the reused row must hide the image left over from row 1.
        assertEquals("Training moved to Wednesday.", ((TextView) list.getAdapter().getView(3, row, list).findViewById(R.id.socialFeedMsgId)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.socialFeedItemImgId).getVisibility());
    }

    // Feed 701 keeps one post (its older post is deleted with its image); with APP_NEWSFEED_PRIORITY_SORT_CB
    // the promoted news of priority 1 comes before newer posts.
    @Test
    public void feedKeepsEachFeedsMaxCountAndPutsPriorityFirst() throws Exception {
        backend.editItem("feeds", 701, null, "mc", 1);
        backend.editItem("feeddata", "p2", null, "iu", "/i/feed/p2.png");
        File served = new File(backend.getDataDir(), "images/i/feed");
        // Post p2 gets a real image (a copy of p1's), so that its removal can be seen in the
        // cache.
        Files.copy(new File(served, "p1.png").toPath(), new File(served, "p2.png").toPath());
        backend.editItem("news", 201, null, "nfs", "2024-01-01");
        JSONObject content = backend.content();
        content.getJSONObject("lang_labels").put("APP_NEWSFEED_PRIORITY_SORT_CB", "Y");
        backend.save(content);
        HomeActivity home = startApp().get();
        ImageCacheManager images = new ImageCacheManager(home);
        // The image is still cached after the app starts. It goes only once the feed has opened.
        assertNotNull(images.getImage("/i/feed/p2.png"));

        Activity feed = fromHome(home, "News feed");
        // The priority-1 news comes first. Of feed 701 only "New season of events announced." is
        // left; "Road works on Main Street." (p2) is gone.
        assertEquals("[Town fair this weekend, New season of events announced., Training moved to Wednesday.]",
                texts((ListView) feed.findViewById(R.id.socialfeed_list), R.id.socialFeedMsgId).toString());
        assertNull(images.getImage("/i/feed/p2.png"));
    }
}
