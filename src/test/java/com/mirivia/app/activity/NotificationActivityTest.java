/*
 * Robolectric tests for push notifications. setUp gives each test a backend on a fresh temporary
 * folder and points Home's last button at the alerts module. A new token must register the device
 * in the backend's devices.json and keep the returned id in preferences. A data push must post a
 * notification on the default channel, and tapping it must reach LauncherActivity, which imports
 * changed content before Home opens. Alerts appear in the Notifications list, where tapping one
 * opens its item if it names one.
 */
package com.mirivia.app.activity;

import static com.mirivia.app.UserActions.fromHome;
import static com.mirivia.app.UserActions.open;
import static com.mirivia.app.UserActions.startAndFinish;
import static com.mirivia.app.UserActions.startApp;
import static com.mirivia.app.UserActions.tap;
import static com.mirivia.app.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.mirivia.android.R;
import com.mirivia.android.database.model.AlertsModel;
import com.mirivia.android.library.LauncherActivity;
import com.mirivia.android.notification.BaseFirebaseMessagingService;
import com.mirivia.android.notification.MyNotificationManager;
import com.mirivia.android.utils.BackendStandIn;
import com.mirivia.app.AppTreeGlobalStorage;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * A new folder per test, so devices.json and content edits never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // The backend reads and writes its JSON files under this folder root; tearDown stops it.
        backend = BackendStandIn.start(folder.getRoot());
        // Home's last button opens the notifications screen (module alerts)
        backend.editItem("config_hs_btns", 9, null, "t", "Notifications", "m", "alerts", "mk", "", "kt", "A");
        // MyNotificationManager keeps the context of the first service: that of an earlier test's app
        Field instance = MyNotificationManager.class.getDeclaredField("mInstance");
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails every
        // test here in setUp.
        instance.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, even a failing one, pairing with the start in setUp.
        backend.stop();
    }

    /** Firebase delivers a data message to the app's messaging service. */
    private static void push(String... keysAndValues) {
        // Arguments pair up as key, value: push("title", "Hello", "body", "Hi") gives
        // {title=Hello, body=Hi}. An odd count throws ArrayIndexOutOfBoundsException, and a
        // repeated key keeps its last value.
        Map<String, String> data = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each push creates a fresh service through Robolectric's setupService.
        Robolectric.setupService(BaseFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Returns the messages in adapter order, so the assertions also check the list's ordering.
     */
    private static List<String> alerts(ListView list) {
        List<String> alerts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            alerts.add(((AlertsModel) list.getAdapter().getItem(i)).getMessage());
        }
        return alerts;
    }

    @Test
    public void newTokenRegistersTheDeviceAndKeepsItsId() throws Exception {
        startApp();

        Robolectric.setupService(BaseFirebaseMessagingService.class).onNewToken("fcm-token-1");

        // This file is read as soon as onNewToken returns, so the test relies on registration
        // finishing within that call.
        JSONObject devices = new JSONObject(new String(Files.readAllBytes(new File(backend.getDataDir(), "devices.json").toPath())));
        // The folder is fresh, so the first key is the only device registered.
        JSONObject device = devices.getJSONObject(devices.keys().next());
        assertEquals("fcm-token-1", device.getString("token"));
        // The id the backend assigned must match the one stored under AppTreeDeviceId.
        assertEquals(device.getString("id"), PreferenceData.getSharedPreferences(app).getString("AppTreeDeviceId", null));
    }

    @Test
    public void pushIsShownAndTappedOpensTheAppWhichListsIt() throws Exception {
        Activity home = startApp().get();
        Activity notifications = fromHome(home, "Notifications");
        // With no alerts yet, only the empty label is shown.
        TextView none = notifications.findViewById(R.id.noAlertslabel);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No notifications yet.", none.getText().toString());

        // Item 201 changes on a date after any other item, so the import on tap must pick it up
        // and APP_LAST_UPDATED becomes that date.
        backend.editItem("news", 201, "2030-01-01 00:00:00", "t", "Town fair moved to Sunday");
        // Type "n" with id 201 points the push at the news item just edited.
        push("title", "Town fair", "body", "The town fair moves to Sunday.", "type", "n", "id", "201");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = app.getString(R.string.default_notification_channel_id);
        assertEquals(channel, shadowOf(manager).getNotificationChannels().get(0).getId());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(channel, notification.getChannelId());
        assertEquals("Town fair", shadowOf(notification).getContentTitle().toString());
        assertEquals("The town fair moves to Sunday.", shadowOf(notification).getContentText().toString());

        // tapping it starts the app, which imports what changed and opens Home; Notifications lists it
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tapped.getComponent().getClassName());
        assertTrue(tapped.getBooleanExtra("isFromNotification", false));
        // The launcher runs and finishes; the import has to be done by then for the check on the
        // next line to hold.
        Activity launcher = startAndFinish(tapped);
        assertEquals("2030-01-01 00:00:00", AppTreeGlobalStorage.getInstance().getLabel("APP_LAST_UPDATED"));
        // Home is the activity the launcher started next.
        home = open(shadowOf(launcher).getNextStartedActivity());
        notifications = fromHome(home, "Notifications");
        // The list shows the push body, not its title.
        assertEquals("[The town fair moves to Sunday.]", alerts((ListView) notifications.findViewById(R.id.notification_list)).toString());
    }

    @Test
    public void tappingAListedAlertOpensItsItem() throws Exception {
        Activity home = startApp().get();
        push("title", "Concert", "body", "Spring concert tonight.", "type", "e", "id", "301");
        // Separates the two alerts in time; the later one, "Welcome", is listed first below.
        Thread.sleep(1000);
        push("title", "Hello", "body", "Welcome to Mirivia.");

        Activity notifications = fromHome(home, "Notifications");
        ListView list = notifications.findViewById(R.id.notification_list);
        assertEquals("[Welcome to Mirivia., Spring concert tonight.]", alerts(list).toString());

        // a message about no item opens nothing, one about an event opens that event
        assertNull(tap(notifications, list, 0));
        Activity event = open(tap(notifications, list, 1));
        // The event detail shows the item's own title from content, "Spring concert", not the push
        // title "Concert".
        assertEquals("Spring concert", text(event, R.id.eventDetailTitleId));
    }
}
