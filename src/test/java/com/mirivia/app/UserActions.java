package com.mirivia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.library.CustomListView;
import com.mirivia.android.utils.BackendStandIn;
import com.mirivia.app.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What a user does on the running app, for the tests: start it, tap rows, menus and drawers, pull lists down. */
public class UserActions {

    /** Starts the screen an intent names, as the system would. */
    public static Activity open(Intent intent) throws Exception {
        // Only for explicit intents: the named class must be an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, as the system would on opening it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen of intent and runs its background work until it finishes (a loading screen). */
    public static Activity startAndFinish(Intent intent) throws Exception {
        Activity activity = open(intent);
        // waitFor gives up after 30 seconds, and the activity is returned whether it finished or
        // not.
        waitFor(activity::isFinishing);
        return activity;
    }

    /** The launcher intent of the app, as a phone's home screen starts it, followed into the screen it opens. */
    public static ActivityController<HomeActivity> startApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a phone has an Android id, which the app sends as its device id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c1a2b3d4e5f6071");
        Activity launcher = startAndFinish(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Home gets the very intent the launcher started, extras included.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /** Runs the main looper one second on: what a tap or menu posted is done. */
    public static void settle() {
        // Also runs delayed posts that fall due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Idles the main looper while background work runs, until done (30 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 50 ms is 30 seconds; on time-out it just returns, so callers assert the
        // outcome.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Background work posts its results to the main looper; idling runs them so done can
            // turn true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** "title badge" of each row of a list of SimpleRowItems (no header or footer). */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SimpleRowItem item = (SimpleRowItem) adapter.getItem(i);
            if (!item.isHeader() && !item.isFooter()) {
                // trim drops the space when the badge is empty: "News", not "News ", but "Messages
                // 2".
                rows.add((item.getTitle() + " " + item.getBadge()).trim());
            }
        }
        return rows;
    }

    /** The position of the SimpleRowItem titled title. */
    public static int position(ListView list, String title) {
        int i = 0;
        // title must be in the list; otherwise getItem runs past the end and throws.
        while (!((SimpleRowItem) list.getAdapter().getItem(i)).getTitle().equals(title)) {
            i++;
        }
        return i;
    }

    /** The text of TextView id in each row, as the list draws it. */
    public static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is drawn fresh, without a view to reuse.
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    /** The title of each row, as the list draws it. */
    public static List<String> titles(ListView list) {
        return texts(list, R.id.itemTitleTextViewId);
    }

    /** The text TextView id within view shows ("" when hidden). */
    public static String text(View view, int id) {
        TextView textView = view.findViewById(id);
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : "";
    }

    /** The text TextView id on the screen shows ("" when hidden). */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps row i of the list and answers the intent it starts (null for none). */
    public static Intent tap(Activity screen, ListView list, int i) {
        // The row view is built for the tap, so the list need not be laid out.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the row titled title in list listId of the screen (menu rows take their own clicks) and answers the intent it starts. */
    public static Intent tap(Activity screen, int listId, String title) {
        ListView list = screen.findViewById(listId);
        int i = position(list, title);
        View row = list.getAdapter().getView(i, null, list);
        // performClick is true only when the row has its own click listener, as menu rows do;
        // other rows go through the list.
        if (!row.performClick()) {
            list.performItemClick(row, i, 0);
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the row titled row on Home and opens the screen it starts. */
    public static Activity fromHome(Activity home, String row) throws Exception {
        return open(tap(home, R.id.home_list, row));
    }

    /** Selects the toolbar's menu item titled title. */
    public static void menu(Activity screen, String title) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Every item with that title is selected; settle() then runs what they posted.
            if (menu.getItem(i).getTitle().equals(title)) {
                screen.onOptionsItemSelected(menu.getItem(i));
            }
        }
        settle();
    }

    /** Taps a category in the right drawer. */
    public static void pick(Activity screen, String category) {
        ListView right = screen.findViewById(R.id.menu_right_list);
        right.getAdapter().getView(position(right, category), null, right).performClick();
        settle();
    }

    /** Drags the list down past its top with a finger and waits until the import it starts is over. */
    public static void pullDown(CustomListView list) throws Exception {
        drag(list);
        // The list clears its started flag when the import ends.
        waitFor(() -> !list.isReplicationStarted());
    }

    /**
     * Drags the list down, and destroys the screen while the import it starts waits for the backend's answer;
     * returns once the import's background work has ended.
     */
    public static void pullDownAndLeave(ActivityController<?> screen, CustomListView list, BackendStandIn backend) throws Exception {
        ExecutorService background = Executors.newSingleThreadExecutor();
        // AsyncTask background work goes to one thread the test can wait for.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Held before dragging, so the import's first request waits for its answer.
        backend.hold();
        drag(list);
        // From here the import is certainly in flight when the screen is destroyed.
        backend.awaitHeldRequest();
        screen.pause().stop().destroy();
        // Released only after destroy, so the answer reaches a screen that is gone.
        backend.release();
        background.shutdown();
        // All background work must end within 30 seconds.
        assertTrue(background.awaitTermination(30, TimeUnit.SECONDS));
        // Runs what the import posted to the main thread after the screen was destroyed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list down past its top with a finger: it starts an import. */
    private static void drag(CustomListView list) {
        // Pending layout and posts run first, so the list takes the touches in its current state.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves every 20 px from 30 to 290, up at 300: 290 px down past the top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y < 300; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 300, 0));
        // A drag that starts no import fails here.
        assertTrue(list.isReplicationStarted());
    }
}
