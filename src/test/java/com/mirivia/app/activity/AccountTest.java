package com.mirivia.app.activity;

import static com.mirivia.app.UserActions.open;
import static com.mirivia.app.UserActions.rows;
import static com.mirivia.app.UserActions.startApp;
import static com.mirivia.app.UserActions.tap;
import static com.mirivia.app.UserActions.text;
import static com.mirivia.app.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.notification.BaseFirebaseMessagingService;
import com.mirivia.android.utils.BackendStandIn;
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

/** Settings and the user account (#12): register, log in, reset the passcode, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String MEMBER = "member@mirivia.example";

    /**
     * A fresh root for each test, so the backend's accounts, passcodes and server.log start from
     * the sample every time.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(folder.getRoot());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Starts the app and taps Settings on Home. */
    private ActivityController<SettingsActivity> settings() throws Exception {
        HomeActivity home = startApp().get();
        // Builds Settings from the intent the Home tap started, keeping the controller so a test
        // can pause and resume it to have the list rebuilt.
        return Robolectric.buildActivity(SettingsActivity.class, tap(home, R.id.home_list, "Settings")).setup();
    }

    /** Types the values into the fields, taps the button, waits for the server call and answers the message shown. */
    private static String submit(Activity screen, int button, Object... fieldsAndValues) throws Exception {
        for (int k = 0; k < fieldsAndValues.length; k += 2) {
            ((EditText) screen.findViewById((Integer) fieldsAndValues[k])).setText((String) fieldsAndValues[k + 1]);
        }
        // The click starts the server call in the background; the message only exists once that
        // call is over.
        screen.findViewById(button).performClick();
        return waitForMessage(screen);
    }

    /**
     * Polls until the progress bar is no longer visible (30 s at most, through waitFor), then
     * answers the message of the latest alert, or null when no alert was ever shown.
     */
    private static String waitForMessage(Activity screen) throws Exception {
        waitFor(() -> screen.findViewById(R.id.secProgressBar).getVisibility() != View.VISIBLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Every row of the list as the title, headers in brackets. */
    private static List<String> titles(ListView list) {
        // Unlike UserActions.rows, headers and footers stay and badges are left out; headers get
        // brackets so an assertion can tell a banner or note from a tappable row.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SimpleRowItem item = (SimpleRowItem) list.getAdapter().getItem(i);
            titles.add(item.isHeader() ? "[" + item.getTitle() + "]" : item.getTitle());
        }
        return titles;
    }

    private List<String> userGroups() {
        // Reads the groups from the same database the app writes on login, logout and import; the
        // connection is closed again so the app's next use is not blocked by it.
        DataSource dataSource = new DataSource(app);
        dataSource.open();
        List<String> groups = new UserGroupDataHelper(dataSource.getDatabase()).getUserGroups();
        dataSource.close();
        return groups;
    }

    private String pref(String key) {
        // Null when the key was never stored; the assertions that concatenate two values rely on
        // this, since two nulls give "nullnull", not "".
        return PreferenceData.getString(app, key, null);
    }

    /**
     * Keeps the server.log lines for one account call: call "logout" keeps a line such as "POST
     * …/api/sec/logout/mirivia -> 200" and drops the rest.
     */
    private List<String> serverLog(String call) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(backend.getDataDir(), "server.log").toPath())) {
            if (line.contains("/api/sec/" + call + "/")) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Test
    public void settingsShowTheBannerTextsAndTheGuestsAccountRows() throws Exception {
        // A guest sees the banner header, a text header, the three account rows and a footer note.
        ListView list = settings().get().findViewById(R.id.settings_list);
        assertEquals("[[HEADER], [Register or log in to see the members' pages.], Register, Log in, Reset passcode,"
                + " [Your passcode comes by email.]]", titles(list).toString());
        assertNotNull(((SimpleRowItem) list.getAdapter().getItem(0)).getThumbnail());
        // Item 2 is Register, counting the two header rows before it.
        SimpleRowItem register = (SimpleRowItem) list.getAdapter().getItem(2);
        assertTrue(register.isAdvancesConfig());
        assertNotNull(register.getCellConfig());
    }

    @Test
    public void registerCreatesTheAccountAndShowsTheSuccessMessage() throws Exception {
        Activity register = open(tap(settings().get(), R.id.settings_list, "Register"));
        // The asterisk in the label marks a required field.
        assertEquals("Last name*", text(register, R.id.lnameLabel));
        assertEquals("Your passcode is on its way.", submit(register, R.id.registerBtn, R.id.userEmailFld, "ann@mirivia.example",
                R.id.userFnameFld, "Ann", R.id.userLnameFld, "Lee"));
        // The backend issued a passcode for the new email, and the app kept that email so the
        // login screen can use it.
        assertNotNull(backend.lastPasscode("ann@mirivia.example"));
        assertEquals("ann@mirivia.example", pref("user_email"));
    }

    @Test
    public void registerNeedsEmailFirstAndLastName() throws Exception {
        Activity register = open(tap(settings().get(), R.id.settings_list, "Register"));
        Object[] fields = {R.id.userEmailFld, "ann@mirivia.example", R.id.userFnameFld, "Ann", R.id.userLnameFld, "Lee"};
        // blank takes 1, 3 and 5, the value positions of fields; each round clones the array so
        // exactly one of email, first name and last name is empty.
        for (int blank = 1; blank < fields.length; blank += 2) {
            Object[] typed = fields.clone();
            typed[blank] = "";
            assertEquals("Fill in the required fields.", submit(register, R.id.registerBtn, typed));
        }
        // None of the three attempts reached the backend: the check happens on the screen.
        assertTrue(serverLog("register").isEmpty());
    }

    @Test
    public void loginStoresTheMemberFetchesTheBarcodeAndSettingsOffersLogOut() throws Exception {
        // Gives the messaging service a token before logging in, as a phone would have after push
        // registration.
        Robolectric.setupService(BaseFirebaseMessagingService.class).onNewToken("token-1");
        ActivityController<SettingsActivity> settings = settings();
        Activity login = open(tap(settings.get(), R.id.settings_list, "Log in"));
        assertEquals("You are logged in.", submit(login, R.id.loginBtn, R.id.userEmailFld, MEMBER, R.id.userPasscodedFld, "246810"));
        assertEquals("[VU, G7]", userGroups().toString());
        // Login stores the first name and barcode number from the backend next to the email.
        assertEquals("Mia 100200300 " + MEMBER, pref("user_firstname") + " " + pref("barcode") + " " + pref("user_email"));
        // The passcode itself is not kept after a successful login.
        assertNull(pref("user_passcode"));
        // The barcode image is cached under a name made from its number.
        assertTrue(new File(app.getFilesDir(), "_image_cache_/_i_barcode_100200300.img").isFile());
        JSONObject account = new JSONObject(new String(Files.readAllBytes(new File(backend.getDataDir(), "accounts.json").toPath()),
                StandardCharsets.UTF_8)).getJSONObject(MEMBER);
        // The backend recorded exactly one device for the member, the device id the app stored in
        // its preferences.
        assertEquals("[\"" + pref("AppTreeDeviceId") + "\"]", account.getJSONArray("devices").toString());

        // Confirming the success alert finishes the login screen; idling runs what the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        // Pausing and resuming Settings rebuilds its list from the new preferences: now a greeting
        // and Log out instead of the guest rows.
        settings.pause().resume();
        assertEquals("[[HEADER], [Logged in as Mia], Log out, [Your passcode comes by email.]]",
                titles((ListView) settings.get().findViewById(R.id.settings_list)).toString());
    }

    @Test
    public void loginRefusesAWrongPasscodeAndSaysWhenTheBackendIsDown() throws Exception {
        ActivityController<SettingsActivity> settings = settings();
        // Stored before the login screen opens; submit types nothing, so the screen sends this
        // email with the wrong passcode.
        PreferenceData.setString(app, "user_email", MEMBER);
        PreferenceData.setString(app, "user_passcode", "135790");
        Activity login = open(tap(settings.get(), R.id.settings_list, "Log in"));
        assertEquals("Wrong email or passcode.", submit(login, R.id.loginBtn));
        // Both values come back as empty strings: the refused login wipes the stored email and
        // passcode.
        assertEquals("", pref("user_email") + pref("user_passcode"));

        // With the backend down only the passcode is typed; the call cannot connect and no groups
        // are written.
        backend.stop();
        assertEquals("Unable to connect.", submit(login, R.id.loginBtn, R.id.userPasscodedFld, "246810"));
        assertEquals("[]", userGroups().toString());
    }

    @Test
    public void resetIssuesANewPasscodeForAKnownEmailOnly() throws Exception {
        Activity reset = open(tap(settings().get(), R.id.settings_list, "Reset passcode"));
        // An email the backend doesn't know gets a message and no passcode.
        assertEquals("Unknown email.", submit(reset, R.id.resetBtn, R.id.userEmailFld, "nobody@mirivia.example"));
        assertEquals("A new passcode is on its way.", submit(reset, R.id.resetBtn, R.id.userEmailFld, MEMBER));
        // The reset replaced the member's passcode, so the issued one differs from 246810.
        assertNotEquals("246810", backend.lastPasscode(MEMBER));
        assertNotNull(backend.lastPasscode(MEMBER));
    }

    @Test
    public void logoutTellsTheBackendAndClearsTheMember() throws Exception {
        // a member logged in before on this device: the import brings the member's groups
        Robolectric.setupService(BaseFirebaseMessagingService.class).onNewToken("token-1");
        PreferenceData.setString(app, "user_email", MEMBER);
        PreferenceData.setString(app, "user_passcode", "246810");
        SettingsActivity settings = settings().get();
        // Log out starts no screen; its work runs in the background, and waitForMessage is used
        // here only to wait for the progress bar.
        assertNull(tap(settings, R.id.settings_list, "Log out"));
        waitForMessage(settings);
        // Exactly one logout call, by form POST, reached the backend.
        assertEquals("[POST https://api.vendor.example/api/sec/logout/mirivia -> 200]", serverLog("logout").toString());
        assertEquals("[]", userGroups().toString());
        assertEquals("", pref("user_email") + pref("user_passcode"));
        // rows drops headers and footers, so only the guest's account rows remain.
        assertEquals("[Register, Log in, Reset passcode]", rows((ListView) settings.findViewById(R.id.settings_list)).toString());
    }

    // APP_CUST_SEC_LOGIN_METHOD "1": the account screens call by GET (the sample's "2": by form POST, as in the logout test)
    @Test
    public void theLoginMethodLabelOneMakesTheScreensCallByGet() throws Exception {
        // Changes the label in the backend's content before settings() starts the app, so the
        // start-up import brings the new login method.
        backend.save(backend.content().put("APP_CUST_SEC_LOGIN_METHOD", "1"));
        Activity login = open(tap(settings().get(), R.id.settings_list, "Log in"));
        assertEquals("You are logged in.", submit(login, R.id.loginBtn, R.id.userEmailFld, MEMBER, R.id.userPasscodedFld, "246810"));
        assertEquals("[GET https://api.vendor.example/api/sec/validate/mirivia -> 200]", serverLog("validate").toString());
    }
}
