package com.mirivia.app.activity;

import static com.mirivia.android.library.ArticleLinksTest.opened;
import static com.mirivia.app.UserActions.fromHome;
import static com.mirivia.app.UserActions.open;
import static com.mirivia.app.UserActions.rows;
import static com.mirivia.app.UserActions.startApp;
import static com.mirivia.app.UserActions.tap;
import static com.mirivia.app.UserActions.text;
import static com.mirivia.app.UserActions.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.utils.BackendStandIn;
import com.mirivia.app.PreferenceData;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Articles, article groups, category lists, links, about us and the member card (#9), from Home. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * Each test gets its own folder for the backend's data and for the faked shared storage.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // The backend starts first; the FileProvider roots are cleared so the first content URI of
        // this test reads the storage set up here.
        backend = BackendStandIn.start(folder.getRoot());
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        // Cleared again after the test so a later test never starts with this test's storage root.
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the storage folders it first saw, those of an earlier test. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map of FileProvider, reached by reflection; clearing it makes
        // the provider read its roots again from the current storage settings.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Sets labels (lang_labels) of the content. */
    private void labels(String... keysAndValues) throws Exception {
        // Arguments alternate key and value: labels("A", "x", "B", "y") puts two entries into
        // lang_labels, then saves the content once.
        JSONObject content = backend.content();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            content.getJSONObject("lang_labels").put(keysAndValues[k], keysAndValues[k + 1]);
        }
        backend.save(content);
    }

    /** Home's last button opens the article (or module) given, under the title given. */
    private void homeButton(String title, String module, String key) throws Exception {
        // Rewrites item 9 of config_hs_btns: title goes to t, module to m, key to mk, and kt is
        // set to "".
        backend.editItem("config_hs_btns", 9, null, "t", title, "m", module, "mk", key, "kt", "");
    }

    /**
     * Clicks the view and answers the intent it started, or null when it started none.
     */
    private static Intent click(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The page a WebView of the screen was given: its base folder, then its body. */
    private static String page(Activity screen, int webViewId) {
        WebView web = screen.findViewById(webViewId);
        String data = shadowOf(web).getLastLoadDataWithBaseURL().data;
        return shadowOf(web).getLastLoadDataWithBaseURL().baseUrl
                + data.substring(data.indexOf("<body>") + 6, data.indexOf("</body>"));
    }

    private String cache() {
        // The file URL of the image cache with a trailing slash, the base URL the screens load
        // their pages with, so images resolve by bare file name.
        return "file://" + new File(app.getFilesDir(), "_image_cache_").getAbsolutePath() + "/";
    }

    private static boolean shows(Activity screen, int viewId) {
        // An image view counts as shown only when visible and holding a drawable, so an image that
        // never arrived fails.
        return screen.findViewById(viewId).getVisibility() == View.VISIBLE
                && ((ImageView) screen.findViewById(viewId)).getDrawable() != null;
    }

    @Test
    public void articleGroupListsItsArticlesEachOpeningByItsDocType() throws Exception {
        // Home's last button opens article 102 as a group; its ra lists the articles the group
        // shows, in order.
        homeButton("Guides", "article", "102");
        backend.editItem("article", 102, null, "iu", "/i/article/welcome.png", "d", "<p>Read these first.</p>",
                "ra", new JSONArray("[101, 103, 104]"));
        // Article 103 gets dt "G" and its own ra, so it opens as a nested group rather than a
        // page.
        backend.editItem("article", 103, null, "dt", "G", "so", "2", "ra", new JSONArray("[101]"));

        Activity home = startApp().get();
        Intent intent = tap(home, R.id.home_list, "Guides");
        assertEquals("CategoryListActivity module=article id=102", opened(intent, "module", "id"));
        Activity group = open(intent);
        ListView list = group.findViewById(R.id.category_list);
        assertEquals("Guides", group.getTitle().toString());
        // rows drops headers, so the three articles remain: 101, 103 and 104 by title.
        assertEquals("[Welcome, Getting started, Our website]", rows(list).toString());
        // Indexes count the header rows too: item 0 carries the group's image and item 1 the
        // group's own d text, trimmed and without its tags.
        assertNotNull(((SimpleRowItem) list.getAdapter().getItem(0)).getThumbnail());
        assertEquals("Read these first.", ((SimpleRowItem) list.getAdapter().getItem(1)).getDesc().trim());

        // A plain article opens AboutUsActivity flagged ARTICLE with its id; a link article opens
        // the web viewer with its title and URL.
        assertEquals("AboutUsActivity ARTICLE=true id=101", opened(tap(group, R.id.category_list, "Welcome"), "ARTICLE", "id"));
        Activity nested = open(tap(group, R.id.category_list, "Getting started"));
        assertEquals("[Welcome]", rows((ListView) nested.findViewById(R.id.category_list)).toString());
        assertEquals("WebViewer title=Our website url=http://www.mirivia.example",
                opened(tap(group, R.id.category_list, "Our website"), "title", "url"));
    }

    @Test
    public void moduleCategoryListShowsBannerTextsAllAndNewMarks() throws Exception {
        // Labels set the page title, the text above and below the categories (HTML) and the prefix
        // that marks unseen news.
        labels("APP_NEWS_LIST_PAGE_TITLE", "News", "APP_NEWS_CAT_PRE_TEXT_RT", "<p>Pick a <b>topic</b></p>",
                "APP_NEWS_CAT_POST_TEXT_RT", "<p>More topics soon</p>", "APP_HOME_NEW_DATA", "New: ");

        Activity home = startApp().get();
        ActivityController<CategoryListActivity> controller = Robolectric.buildActivity(CategoryListActivity.class,
                new Intent(home, CategoryListActivity.class).putExtra("module", "news")).setup();
        Activity categories = controller.get();
        ListView list = categories.findViewById(R.id.category_list);
        assertEquals("News", categories.getTitle().toString());
        // All comes first, then each category, every one prefixed with "New: " while unseen.
        assertEquals("[New: All, New: Community, New: Sport]", rows(list).toString());
        assertNotNull(((SimpleRowItem) list.getAdapter().getItem(0)).getThumbnail());
        // With a header at 0 and the pre-text at 1, the three rows sit at 2 to 4, which puts the
        // post-text at 5; tags are stripped from both.
        assertEquals("Pick a topic", ((SimpleRowItem) list.getAdapter().getItem(1)).getDesc().trim());
        assertEquals("More topics soon", ((SimpleRowItem) list.getAdapter().getItem(5)).getDesc().trim());
        // All opens the news list with an empty category.
        assertEquals("NewsListActivity category=", opened(tap(categories, R.id.category_list, "New: All"), "category"));

        // the news of a category seen, its mark goes
        Intent sport = tap(categories, R.id.category_list, "New: Sport");
        assertEquals("NewsListActivity category=N2", opened(sport, "category"));
        // Opening and closing the Sport news marks it seen; pausing and resuming the list rebuilds
        // it, so only Sport loses its prefix.
        open(sport).finish();
        controller.pause().resume();
        assertEquals("[New: All, New: Community, Sport]", rows(list).toString());
    }

    @Test
    public void articlePageShowsItsBodyAndAHeaderCardOpeningTheContactPopup() throws Exception {
        // Article 101 gets a thumbnail path and a brief with markup, which the header card shows
        // as plain text.
        backend.editItem("article", 101, null, "tnimg_url", "/i/article/welcome.png", "b", "<b>Start</b> here");

        Activity home = startApp().get();
        Intent intent = tap(home, R.id.home_list, "Welcome");
        assertEquals("AboutUsActivity ARTICLE=true id=101", opened(intent, "ARTICLE", "id"));
        Activity page = open(intent);
        assertEquals("Welcome", page.getTitle().toString());
        assertTrue(shows(page, R.id.banner_icon));
        // Image paths in the body become flat cache names: "/i/article/welcome.png" turns into
        // "_i_article_welcome.png.img", loaded against the cache base URL; the next check shows
        // that file was downloaded.
        assertEquals(cache() + "<p>Welcome to Mirivia.</p><p><img src=\"_i_article_welcome.png.img\" /></p>",
                page(page, R.id.aboutUsWebViewId));
        assertTrue(new File(app.getFilesDir(), "_image_cache_/_i_article_welcome.png.img").isFile());

        assertEquals(View.VISIBLE, page.findViewById(R.id.docHeaderId).getVisibility());
        assertEquals("Welcome Start here", text(page, R.id.docTitleId) + " " + text(page, R.id.docBriefId));
        assertTrue(shows(page, R.id.thumbnailImgId));
        // Clicking the header card opens the contact popup for this article, flagged local.
        Intent popup = click(page, R.id.docHeaderId);
        assertEquals("ContactDialogActivity type=article id=101 local=YES", opened(popup, "type", "id", "local"));
        Activity contact = open(popup);
        assertEquals("Welcome", text(contact, R.id.titleTxtId));
    }

    @Test
    public void contactUsArticleShowsItsButtonsMapAndAddress() throws Exception {
        // icu "1" turns article 101 into a contact-us page, opened by ContactUs instead of
        // AboutUsActivity; the other fields feed its pre-text, buttons, map and address.
        backend.editItem("article", 101, null, "icu", "1", "ptcu", "Talk to us", "p", "44 20 7946 0000",
                "em", "hello@mirivia.example", "ws", "www.mirivia.example", "plbl", "Ring us",
                "miu", "/i/article/welcome.png", "ml", "maps.example/?q=Mirivia", "d", "<p>1 Market Square</p>");

        Activity home = startApp().get();
        Intent intent = tap(home, R.id.home_list, "Welcome");
        assertEquals("ContactUs id=101", opened(intent, "id"));
        Activity contactUs = open(intent);
        assertEquals("Welcome", contactUs.getTitle().toString());
        assertTrue(shows(contactUs, R.id.banner_icon));
        assertEquals("Talk to us", text(contactUs, R.id.preTextLabelId));
        // The call button shows the plbl text, while email and website keep their default labels.
        assertEquals("Ring us Email Website", text(contactUs, R.id.callBtnLabelId) + " "
                + text(contactUs, R.id.emailBtnLabelId) + " " + text(contactUs, R.id.globeBtnLabelId));
        assertTrue(shows(contactUs, R.id.mapImgViewId));
        assertEquals(cache() + "<p>1 Market Square</p>", page(contactUs, R.id.addressFldId));

        Intent call = click(contactUs, R.id.callBtnImgId);
        // The phone number is dialled without spaces and with a leading plus: "44 20 7946 0000"
        // becomes tel:+442079460000.
        assertEquals(Intent.ACTION_DIAL + " tel:+442079460000", opened(call));
        // The email button starts a chooser; the send intent it offers travels in EXTRA_INTENT.
        Intent mail = click(contactUs, R.id.emailBtnImgId).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"hello@mirivia.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("WebViewer title=Welcome url=http://www.mirivia.example", opened(click(contactUs, R.id.globeBtnImgId), "title", "url"));
        assertEquals("WebViewer title=Welcome url=http://maps.example/?q=Mirivia", opened(click(contactUs, R.id.mapLayoutId), "title", "url"));
    }

    // a phone's shared storage: Documents inside the external storage, mounted, and writing allowed
    private File sharedStorage() throws IOException {
        // Points both the external storage and its public directory at a temporary folder, reports
        // it mounted and grants write permission; downloads land in its Documents/Mirivia.
        File storage = folder.newFolder("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return storage;
    }

    @Test
    public void securedLinksOpenTheBrowserAndPdfLinksADownloadedDocument() throws Exception {
        homeButton("Guides", "article", "102");
        backend.editItem("article", 102, null, "ra", new JSONArray("[101, 104]"));
        // dt "L" makes 101 a link, here to a PDF on the backend, while sl "1" makes 104 a secured
        // link that goes straight to the browser.
        backend.editItem("article", 101, null, "dt", "L", "ws", "http://api.vendor.example/i/docs/7/guide.pdf");
        backend.editItem("article", 104, null, "sl", "1", "ws", "http://www.mirivia.example/members");
        File document = new File(backend.getDataDir(), "images/i/docs/7");
        document.getParentFile().mkdirs();
        Files.write(document.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        File storage = sharedStorage();

        Activity home = startApp().get();
        Activity group = fromHome(home, "Guides");
        assertEquals(Intent.ACTION_VIEW + " http://www.mirivia.example/members", opened(tap(group, R.id.category_list, "Our website")));

        // The PDF link starts no screen at once: the download runs in the background, so the test
        // waits for the viewer intent.
        assertEquals(null, tap(group, R.id.category_list, "Welcome"));
        waitFor(() -> shadowOf(group).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(group).getNextStartedActivity();
        // The saved file is offered through the app's FileProvider as a content URI of type
        // application/pdf.
        assertEquals(Intent.ACTION_VIEW + " content://com.mirivia.android.com.mirivia.android.provider/documents/Mirivia/7.pdf application/pdf",
                viewer.getAction() + " " + viewer.getData() + " " + viewer.getType());
        // The viewer gets read permission on the URI and no other flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags());
        assertArrayEquals(Files.readAllBytes(document.toPath()),
                Files.readAllBytes(new File(storage, "Documents/Mirivia/7.pdf").toPath()));
    }

    @Test
    public void pdfLinkWithoutADocumentFolderDownloadsAndAPdfThatFailsOpensOnTheWeb() throws Exception {
        homeButton("Guides", "article", "102");
        backend.editItem("article", 102, null, "ra", new JSONArray("[101, 103]"));
        // With no numbered folder after docs, the saved copy keeps the file name guide.pdf.
        backend.editItem("article", 101, null, "dt", "L", "ws", "http://api.vendor.example/i/docs/guide.pdf");
        backend.editItem("article", 103, null, "dt", "L", "ws", "http://api.vendor.example/i/docs/9/missing.pdf");
        // Here docs is the file itself, served for .../i/docs/guide.pdf.
        File document = new File(backend.getDataDir(), "images/i/docs");
        Files.write(document.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        File storage = sharedStorage();

        Activity group = fromHome(startApp().get(), "Guides");
        assertEquals(null, tap(group, R.id.category_list, "Welcome"));
        waitFor(() -> shadowOf(group).peekNextStartedActivity() != null);
        assertEquals("content://com.mirivia.android.com.mirivia.android.provider/documents/Mirivia/guide.pdf",
                shadowOf(group).getNextStartedActivity().getData().toString());
        assertArrayEquals(Files.readAllBytes(document.toPath()),
                Files.readAllBytes(new File(storage, "Documents/Mirivia/guide.pdf").toPath()));

        // the server has no such document: the link opens in the web viewer, not as an empty file
        assertEquals(null, tap(group, R.id.category_list, "Getting started"));
        waitFor(() -> shadowOf(group).peekNextStartedActivity() != null);
        // A document the server lacks opens in the web viewer through a document-viewer URL that
        // embeds the link.
        assertEquals("WebViewer url=http://docs.google.com/gview?embedded=true&url=http://api.vendor.example/i/docs/9/missing.pdf",
                opened(shadowOf(group).getNextStartedActivity(), "url"));
    }

    @Test
    public void aboutUsShowsItsTitleBannerAndHtmlWithCachedImages() throws Exception {
        // The about-us module needs no key, so the intent carries no extras at all.
        homeButton("About us", "about_us", "");

        Activity home = startApp().get();
        Intent intent = tap(home, R.id.home_list, "About us");
        assertEquals(null, intent.getExtras());
        Activity aboutUs = open(intent);
        assertEquals("About us", aboutUs.getTitle().toString());
        assertTrue(shows(aboutUs, R.id.banner_icon));
        // The about-us body comes with its image rewritten to a cache name, as in the article
        // page.
        assertEquals(cache() + "<h2>About Mirivia</h2><p>Your community, in your pocket.</p><p><img src=\"_i_about_about.png.img\" /></p>",
                page(aboutUs, R.id.aboutUsWebViewId));
        assertTrue(new File(app.getFilesDir(), "_image_cache_/_i_about_about.png.img").isFile());
    }

    @Test
    public void memberCardShowsTheLabelsNameAndBarcodeOfTheAccount() throws Exception {
        // the member logged in before
        PreferenceData.setString(app, "user_email", "member@mirivia.example");
        PreferenceData.setString(app, "user_firstname", "Mia");

        Activity home = startApp().get();
        Intent intent = tap(home, R.id.home_list, "Member card");
        assertEquals("AboutUsActivity BARCODE=true", opened(intent, "BARCODE"));
        Activity card = open(intent);
        assertEquals("Member card", card.getTitle().toString());
        // The card's page joins the labels, the stored first name, the barcode image sized to full
        // width and the barcode number.
        assertEquals(cache() + "<h3>Mirivia member</h3><br/>Member: Mia <br/>Show this card at the desk."
                + "<img src=\"_i_barcode_100200300.img\" width=\"100%\"style=\"margin-bottom:0px;\" />100200300<br/>",
                page(card, R.id.aboutUsWebViewId));
        assertTrue(new File(app.getFilesDir(), "_image_cache_/_i_barcode_100200300.img").isFile());
    }
}
