/*
 * Drives the app's event screens under Robolectric against a backend started in a temporary
 * folder, with two events set in setUp relative to the current date, so every expected heading and
 * time is computed rather than fixed. Each test starts the app, walks from Home to Events and
 * checks what is drawn through small helpers: rows reads the list adapter, while calendarPage,
 * marked and tapDay work on the month page of the calendar dialog last shown. The colors key
 * APP_DISABLE_CALENDAR decides which screen Events opens: set to 1 it is EventListActivity,
 * otherwise EventDateListActivity. Backend edits made after startApp reach the screen only through
 * a pull-down.
 */
package com.mirivia.app.activity;

import static com.mirivia.app.UserActions.fromHome;
import static com.mirivia.app.UserActions.menu;
import static com.mirivia.app.UserActions.open;
import static com.mirivia.app.UserActions.pick;
import static com.mirivia.app.UserActions.pullDown;
import static com.mirivia.app.UserActions.pullDownAndLeave;
import static com.mirivia.app.UserActions.settle;
import static com.mirivia.app.UserActions.startApp;
import static com.mirivia.app.UserActions.tap;
import static com.mirivia.app.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.applandeo.materialcalendarview.CalendarView;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Issue #8: the event list, the calendar list of one day, the event detail and its popup. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Passed to editItem for edits a pull-down must import; edits made in setUp, before the app
     * starts, pass null instead.
     */
    private static final String LATER = "2030-01-01 00:00:00";

    /**
     * Holds the backend's files; JUnit deletes the folder after each test, so no test sees
     * another's data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendStandIn backend;
    /**
     * Read once per test instance, since JUnit makes a new instance for each test; every event
     * date and expected heading is derived from it.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(folder.getRoot());
        // Concerts: today 19:00-21:00; Outdoors: all day, no end, in two days
        backend.editItem("events", 301, null, "ds", today + " 19:00:00", "de", today + " 21:00:00");
        // Event 302 gets only field ds, at midnight, and the lists draw it as All day.
        backend.editItem("events", 302, null, "ds", today.plusDays(2) + " 00:00:00");
        // Every row not yet seen is prefixed with this label, which is why the first rows in each
        // test read New: before the title.
        setContent("lang_labels", "APP_DOC_NEW_DATA", "New: ");
    }

    @After
    public void tearDown() {
        // Shuts the backend down after every test so the next setUp can start a fresh one.
        backend.stop();
    }

    /** Sets a key of an object section of content.json (colors, lang_labels). */
    private void setContent(String section, String key, String value) throws Exception {
        // Reads the whole content.json, changes one key and writes it all back; each test calls it
        // before startApp, so the first import already carries the value.
        JSONObject content = backend.content();
        content.getJSONObject(section).put(key, value);
        backend.save(content);
    }

    /** Each row as drawn: "date heading|title|time|location" (the heading empty when hidden). */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.event_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, so no recycled view carries text over
            // from another position.
            View row = list.getAdapter().getView(i, null, list);
            // A row whose layout lacks the heading view gets an empty first field instead of a
            // failed lookup.
            String heading = row.findViewById(R.id.itemHeadingTextViewId) != null ? text(row, R.id.itemHeadingTextViewId) : "";
            rows.add(heading + "|" + text(row, R.id.itemTitleTextViewId) + "|" + text(row, R.id.itemSubDescLeftTextViewId)
                    + "|" + text(row, R.id.itemSubDescRightTextViewId));
        }
        return rows;
    }

    private static String day(LocalDate date) {
        // Formats with the full weekday, short month, two-digit day and year in the default
        // locale, starting from midnight in the system zone so the weekday matches the local date.
        return new SimpleDateFormat("EEEE MMM dd, yyyy").format(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    private static long millis(String dateTime) throws Exception {
        // Parsed in the system default zone and returned as epoch milliseconds, the unit of the
        // calendar intent's beginTime and endTime extras.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
    }

    /** The month page the open calendar shows. */
    private static GridView calendarPage() {
        // Takes the calendar from the latest dialog, so the CALENDAR menu must have opened one
        // first.
        CalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
        GridView page = null;
        // The pager may hold neighbouring month pages beside the shown one; the loop keeps the
        // page whose month equals the calendar's current page month, the last match if several do,
        // and null if none does.
        ViewGroup pager = calendar.findViewById(com.applandeo.materialcalendarview.R.id.calendarViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // Cell 15 is read instead of cell 0 because the first cells of a page can belong to
            // the previous month.
            if (((Date) grid.getAdapter().getItem(15)).getMonth() == calendar.getCurrentPageDate().get(Calendar.MONTH)) {
                page = grid;
            }
        }
        return page;
    }

    private static LocalDate dateOf(GridView page, int i) {
        // Converts the adapter's Date for cell i to a local date in the system zone, the same zone
        // day uses.
        return ((Date) page.getAdapter().getItem(i)).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The days the open calendar marks on its page. */
    private static List<LocalDate> marked() {
        GridView page = calendarPage();
        List<LocalDate> days = new ArrayList<LocalDate>();
        for (int i = 0; i < page.getChildCount(); i++) {
            // A cell counts as marked when its day icon holds a drawable; child i is paired with
            // adapter item i, so the page's children must start at cell 0.
            if (((ImageView) page.getChildAt(i).findViewById(com.applandeo.materialcalendarview.R.id.dayIcon)).getDrawable() != null) {
                days.add(dateOf(page, i));
            }
        }
        return days;
    }

    /** Taps a day of the open calendar's page. */
    private static void tapDay(LocalDate date) {
        GridView page = calendarPage();
        int i = 0;
        // The date must be on the shown page; the loop stops only on a match.
        while (!dateOf(page, i).equals(date)) {
            i++;
        }
        // Clicks through the grid's item-click path as a user tap would, then settle is called
        // before the caller reads the screen.
        page.performItemClick(page.getChildAt(i), i, 0);
        settle();
    }

    @Test
    public void eventListHeadingsCategoriesSearchPullDownAndMarks() throws Exception {
        // With this key set to 1, Events opens the plain event list, asserted next, instead of the
        // date list.
        setContent("colors", "APP_DISABLE_CALENDAR", "1");
        HomeActivity home = startApp().get();
        Activity events = fromHome(home, "Events");
        assertEquals(EventListActivity.class, events.getClass());
        assertEquals("Events Categories: All", text(events, R.id.event_list_label) + " " + text(events, R.id.selected_category_label));
        // Both events show under their date headings, today's first: the timed one as start - end,
        // the one with no end as All day.
        assertEquals("[" + day(today) + "|New: Spring concert|7:00 PM - 9:00 PM|Town hall, "
                + day(today.plusDays(2)) + "|New: Park run|All day|City park]", rows(events).toString());

        menu(events, "SEARCH_VIEW");
        ((EditText) events.findViewById(R.id.pageSrchFldId)).setText("park");
        settle();
        assertEquals("[" + day(today.plusDays(2)) + "|New: Park run|All day|City park]", rows(events).toString());
        // The second SEARCH_VIEW closes the search field, and settle lets the full list come back
        // before the drawer is used.
        menu(events, "SEARCH_VIEW");
        settle();

        // the drawer narrows the list and clears the marks of what was seen
        menu(events, "RIGHT_MENU");
        pick(events, "Concerts");
        assertEquals("[" + day(today) + "|Spring concert|7:00 PM - 9:00 PM|Town hall]", rows(events).toString());

        // pulling down imports what changed, marked new; a tap opens the detail and clears the mark
        backend.editItem("events", 301, LATER, "t", "Spring concert (sold out)");
        pullDown((CustomListView) events.findViewById(R.id.event_list));
        assertEquals("[" + day(today) + "|New: Spring concert (sold out)|7:00 PM - 9:00 PM|Town hall]", rows(events).toString());
        // tap returns the intent the list started; its id extra carries the event id as a string.
        Intent detail = tap(events, events.findViewById(R.id.event_list), 0);
        assertEquals(EventDetailActivity.class.getName() + " 301", detail.getComponent().getClassName() + " " + detail.getStringExtra("id"));
        // Opening Events again from Home shows that the Concerts pick was kept and that the tap
        // cleared the changed row's mark.
        events = fromHome(home, "Events");
        assertEquals("Categories: Concerts", text(events, R.id.selected_category_label));
        assertEquals("[" + day(today) + "|Spring concert (sold out)|7:00 PM - 9:00 PM|Town hall]", rows(events).toString());
    }

    @Test
    public void eventsPulledDownLandWhenTheListIsDestroyedDuringTheImport() throws Exception {
        setContent("colors", "APP_DISABLE_CALENDAR", "1");
        HomeActivity home = startApp().get();
        // A controller, rather than fromHome, lets pullDownAndLeave end the screen's life cycle
        // while the import runs.
        ActivityController<EventListActivity> events = Robolectric.buildActivity(EventListActivity.class, tap(home, R.id.home_list, "Events")).setup();
        backend.editItem("events", 301, LATER, "t", "Spring concert (sold out)");
        pullDownAndLeave(events, events.get().findViewById(R.id.event_list), backend);
        // A fresh list shows the imported title, so the import finished although its screen was
        // destroyed.
        assertEquals("[" + day(today) + "|New: Spring concert (sold out)|7:00 PM - 9:00 PM|Town hall, "
                + day(today.plusDays(2)) + "|New: Park run|All day|City park]", rows(fromHome(home, "Events")).toString());
    }

    @Test
    public void dateListShowsTodayAndTheDayTappedOnTheMarkedCalendar() throws Exception {
        HomeActivity home = startApp().get();
        Activity events = fromHome(home, "Events");
        // Without APP_DISABLE_CALENDAR, Events opens the date list, set to today.
        assertEquals(EventDateListActivity.class, events.getClass());
        assertEquals(day(today), text(events, R.id.event_date_label));
        // Only today's event is listed, and the row's heading field is empty because the date is
        // in the label above.
        assertEquals("[|New: Spring concert|7:00 PM - 9:00 PM|Town hall]", rows(events).toString());

        menu(events, "CALENDAR");
        // Both event days are marked, listed in grid order.
        assertEquals("[" + today + ", " + today.plusDays(2) + "]", marked().toString());
        tapDay(today.plusDays(2));
        // Picking a day closes the calendar dialog and lists that day alone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(day(today.plusDays(2)), text(events, R.id.event_date_label));
        assertEquals("[|New: Park run|All day|City park]", rows(events).toString());

        // the calendar moves between months; Today lists today again
        menu(events, "CALENDAR");
        // Kept so that this same dialog can be checked after the Today button, whichever dialog is
        // latest then.
        Dialog calendar = ShadowDialog.getLatestDialog();
        calendar.findViewById(com.applandeo.materialcalendarview.R.id.forwardButton).performClick();
        settle();
        // The expectation counts from the month of today + 2, the day last picked, so it holds
        // even when that day lies in the next month; cell 20 is taken as inside the page's month.
        assertEquals(YearMonth.from(today.plusDays(2)).plusMonths(1), YearMonth.from(dateOf(calendarPage(), 20)));
        // today_button is an app view in the calendar dialog; pressing it closes the dialog and
        // goes back to today's list.
        calendar.findViewById(R.id.today_button).performClick();
        settle();
        assertFalse(calendar.isShowing());
        assertEquals(day(today), text(events, R.id.event_date_label));
        assertEquals("[|New: Spring concert|7:00 PM - 9:00 PM|Town hall]", rows(events).toString());
    }

    @Test
    public void detailShowsTheEventAndItsPopupAddsItToTheCalendar() throws Exception {
        HomeActivity home = startApp().get();
        Activity events = fromHome(home, "Events");
        Activity detail = open(tap(events, events.findViewById(R.id.event_list), 0));
        // Title, date with start and end times, location and brief are checked together; the date
        // and the times are separated by two spaces.
        assertEquals("Spring concert|" + day(today) + "  7:00 PM - 9:00 PM|Town hall|An evening of music.",
                text(detail, R.id.eventDetailTitleId) + "|" + text(detail, R.id.eventDetailDateId) + "|"
                + text(detail, R.id.eventDetailLocId) + "|" + text(detail, R.id.eventDetailBriefId));
        assertNotNull(((ImageView) detail.findViewById(R.id.eventDetailImgId)).getDrawable());
        // The body goes to the WebView through loadDataWithBaseURL, so the test reads the last
        // data passed there.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.eventDetailWebViewId)).getLastLoadDataWithBaseURL().data.contains("<p>Choir and brass band.</p>"));

        // the header and FORWARD open the popup of this event
        detail.findViewById(R.id.eventHeaderSecId).performClick();
        // getNextStartedActivity consumes the intent, so the one FORWARD starts is read afresh
        // below.
        Intent popup = shadowOf(detail).getNextStartedActivity();
        assertEquals("event 301 YES", popup.getStringExtra("type") + " " + popup.getStringExtra("id") + " " + popup.getStringExtra("local"));
        menu(detail, "FORWARD");
        assertEquals("301", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));

        // The popup is opened from the header's intent; FORWARD's intent was only checked for its
        // id.
        Activity dialog = open(popup);
        dialog.findViewById(R.id.addToCalendarBtnId).performClick();
        Intent calendar = shadowOf(dialog).getNextStartedActivity();
        // Action, MIME type and title are joined so one assertion shows all three on failure.
        assertEquals(Intent.ACTION_EDIT + " vnd.android.cursor.item/event Spring concert", calendar.getAction() + " " + calendar.getType() + " " + calendar.getStringExtra("title"));
        // Begin and end are the event's start and end as local epoch milliseconds; the default
        // true in the allDay check makes a missing extra fail.
        assertEquals(millis(today + " 19:00:00"), calendar.getLongExtra("beginTime", 0));
        assertEquals(millis(today + " 21:00:00"), calendar.getLongExtra("endTime", 0));
        assertFalse(calendar.getBooleanExtra("allDay", true));
    }

    @Test
    public void listKeepsCurrentEventsAndShowsNoEndTimesAsTheStartOnly() throws Exception {
        setContent("colors", "APP_DISABLE_CALENDAR", "1");
        // Setting net to 1 on event 301 makes both the row and the detail show the start time
        // only.
        backend.editItem("events", 301, null, "net", "1");
        // Event 302 moves to yesterday with no end, and the list leaves it out, keeping only
        // today's event.
        backend.editItem("events", 302, null, "ds", today.minusDays(1) + " 00:00:00");
        HomeActivity home = startApp().get();
        Activity events = fromHome(home, "Events");
        assertEquals("[" + day(today) + "|New: Spring concert|7:00 PM|Town hall]", rows(events).toString());
        Activity detail = open(tap(events, events.findViewById(R.id.event_list), 0));
        assertEquals(day(today) + "  7:00 PM", text(detail, R.id.eventDetailDateId));
    }

    @Test
    public void aDaysEventsAndMarkedDaysFollowTheCategoryAndAllDayGoesToTheCalendarAsSuch() throws Exception {
        HomeActivity home = startApp().get();
        Activity events = fromHome(home, "Events");
        menu(events, "RIGHT_MENU");
        // Outdoors has no event today, so the date list, still on today, is empty.
        pick(events, "Outdoors");
        assertEquals("[]", rows(events).toString());
        menu(events, "CALENDAR");
        // The calendar marks only the days of the picked category.
        assertEquals("[" + today.plusDays(2) + "]", marked().toString());
        tapDay(today.plusDays(2));
        // The row has no New: mark after the drawer pick.
        assertEquals("[|Park run|All day|City park]", rows(events).toString());

        Activity detail = open(tap(events, events.findViewById(R.id.event_list), 0));
        menu(detail, "FORWARD");
        Activity popup = open(shadowOf(detail).getNextStartedActivity());
        popup.findViewById(R.id.addToCalendarBtnId).performClick();
        Intent calendar = shadowOf(popup).getNextStartedActivity();
        // An all-day event goes to the calendar with begin and end both at its day's midnight and
        // allDay true; the default false makes a missing extra fail.
        long start = millis(today.plusDays(2) + " 00:00:00");
        assertEquals(start + " " + start + " true", calendar.getLongExtra("beginTime", 0) + " "
                + calendar.getLongExtra("endTime", 0) + " " + calendar.getBooleanExtra("allDay", false));
    }
}
