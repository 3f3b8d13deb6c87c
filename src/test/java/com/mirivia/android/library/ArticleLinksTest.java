/*
 * Checks how AppTreeBaseActivity turns a tapped article or link into a started activity, using a
 * WebViewer created under Robolectric as the screen. Each test calls articleSelected, openLink or
 * getFileNameFromUrl directly, then pops the next started intent through the activity's shadow and
 * renders it as text with opened, so one string comparison checks both the target and its extras.
 * The secure-domain test sets labels in the shared AppTreeGlobalStorage before opening links.
 */
package com.mirivia.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.activity.WebViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The rules of AppTreeBaseActivity that open articles and links (#9). */
@RunWith(RobolectricTestRunner.class)
public class ArticleLinksTest {

    /**
     * Built anew in setUp for each test, so the queue of started intents that next reads starts
     * empty.
     */
    private AppTreeBaseActivity screen;

    @Before
    public void setUp() {
        // Only create() is run, because the tests call the activity's methods directly rather than
        // through its views.
        screen = Robolectric.buildActivity(WebViewer.class).create().get();
    }

    /** The screen an intent opens with the extras named, or the action and data of an intent for another app. */
    public static String opened(Intent intent, String... extras) {
        // An intent with no component is an implicit one meant for another app, such as a browser
        // view or the permission request, and is rendered as its action, a space, then its data
        // URI.
        if (intent.getComponent() == null) {
            return intent.getAction() + " " + intent.getData();
        }
        // The regex drops everything up to the last dot, so a full or dot-prefixed class name
        // becomes just the simple name, e.g. "ContactUs".
        StringBuilder text = new StringBuilder(intent.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        for (String key : extras) {
            // Each requested extra is appended as " key=value", and a missing extra prints "null",
            // as in "local=null", so a test can also assert that an extra is absent.
            text.append(" ").append(key).append("=").append(intent.getExtras().get(key));
        }
        return text.toString();
    }

    private String next(String... extras) {
        // getNextStartedActivity returns the oldest intent not yet read, so successive calls check
        // the started intents in the order they were started.
        return opened(shadowOf(screen).getNextStartedActivity(), extras);
    }

    /**
     * The id 7 shows up as "id=7" in the expected intents, and the four strings are the fields
     * articleSelected chooses its screen by.
     */
    private static ArticleModel article(String isContactUs, String disableViewPopup, String email, String description) {
        ArticleModel article = new ArticleModel(7);
        article.setIsContactUs(isContactUs);
        article.setDisableViewPopup(disableViewPopup);
        article.setEmail(email);
        article.setDescription(description);
        return article;
    }

    @Test
    public void pageArticlesOpenAsContactUsPageOrPopup() {
        // An isContactUs of "1" wins over everything else and opens the ContactUs screen.
        screen.articleSelected(screen, article("1", "N", "a@mirivia.example", "<p>x</p>"), false, false);
        assertEquals("ContactUs id=7", next("id"));
        // With popups disabled, the article opens as a full AboutUsActivity page.
        screen.articleSelected(screen, article("N", "1", "a@mirivia.example", ""), false, false);
        assertEquals("AboutUsActivity ARTICLE=true id=7", next("ARTICLE", "id"));
        // With neither flag set and an email present, the article opens in ContactDialogActivity,
        // and the local extra stays unset.
        screen.articleSelected(screen, article("N", "N", "a@mirivia.example", "<p>x</p>"), false, false);
        assertEquals("ContactDialogActivity type=article id=7 local=null", next("type", "id", "local"));
        // With no email there is no contact popup, so the article falls back to the page.
        screen.articleSelected(screen, article("N", "N", "", "<p>x</p>"), false, false);
        assertEquals("AboutUsActivity ARTICLE=true id=7", next("ARTICLE", "id"));
        // the page's own header card
        screen.articleSelected(screen, article("N", "1", "", "<p>x</p>"), true, false);
        // For the header card (third argument true), the popup is used even though
        // disableViewPopup is "1", and local is set to "YES".
        assertEquals("ContactDialogActivity type=article id=7 local=YES", next("type", "id", "local"));
    }

    @Test
    public void linksOnASecureDomainOpenInTheBrowser() {
        Map<String, String> labels = new HashMap<String, String>();
        labels.put("APP_ANDROID_SECURE_DOMAINS", "bank.example#pay.example");
        AppTreeGlobalStorage.getInstance().setLabelsMap(labels);
        screen.openLink("https://www.pay.example/card", "Pay", false, false);
        // A secure link leaves the app as an ACTION_VIEW intent; any other link stays in the
        // in-app WebViewer, with its title and url as extras.
        assertEquals(Intent.ACTION_VIEW + " https://www.pay.example/card", next());
        screen.openLink("http://www.mirivia.example/news", "News", false, false);
        assertEquals("WebViewer title=News url=http://www.mirivia.example/news", next("title", "url"));

        // A list with a single domain and no '#' is matched as well.
        labels.put("APP_ANDROID_SECURE_DOMAINS", "bank.example");
        screen.openLink("https://www.bank.example/", "Bank", false, false);
        assertEquals(Intent.ACTION_VIEW + " https://www.bank.example/", next());
        labels.clear();
    }

    @Test
    public void documentsAreNamedByTheirUrlAndShownOnlineWhenNotDownloaded() {
        // A document URL on the vendor API is named by the numeric segment after docs, plus
        // ".pdf", rather than by its last segment.
        assertEquals("7.pdf", screen.getFileNameFromUrl("http://api.vendor.example/i/docs/7/guide.pdf"));
        // Any other document keeps its last path segment, case included; a URL that is not a
        // document yields null.
        assertEquals("Plan.PDF", screen.getFileNameFromUrl("http://www.mirivia.example/files/Plan.PDF"));
        assertNull(screen.getFileNameFromUrl("http://www.mirivia.example/plan.html"));

        // the user is asked for the storage first; refused, the document is shown online
        screen.openLink("http://www.mirivia.example/files/plan.pdf", "Plan", false, false);
        // The first open of a document only asks for the storage permission, as an implicit intent
        // with no data.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS null", next());
        // Robolectric grants nothing, so the same link now opens online: url wraps the document in
        // an embedded viewer, and download_url keeps the plain address.
        screen.openLink("http://www.mirivia.example/files/plan.pdf", "Plan", false, false);
        assertEquals("WebViewer url=http://docs.google.com/gview?embedded=true&url=http://www.mirivia.example/files/plan.pdf"
                + " download_url=http://www.mirivia.example/files/plan.pdf", next("url", "download_url"));
        // A vendor API document with no .pdf ending is handed to a different embedded
        // office-document viewer.
        screen.openLink("http://api.vendor.example/i/docs/7/mirivia", "Guide", false, false);
        assertEquals("WebViewer url=https://view.officeapps.live.com/op/embed.aspx?src=http://api.vendor.example/i/docs/7/mirivia"
                + " download_url=http://api.vendor.example/i/docs/7/mirivia", next("url", "download_url"));
    }
}
