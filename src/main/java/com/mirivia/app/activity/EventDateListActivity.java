/*
 * Lists the events of a single selected day on top of the parent event list, starting with the
 * current day. A calendar item in the menu opens a date picker that marks the days with events.
 * Picking a day or Today replaces selectedDate, closes the picker and calls loadData. loadData
 * updates the date header and then runs the parent's loadData.
 */
package com.mirivia.app.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.BaseCursorAdapter;
import com.mirivia.android.adapters.EventCursorAdapter;
import com.mirivia.android.library.DatePicker;
import com.mirivia.android.utils.DrawableUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The events of one day, today first. The calendar marks the days that have events;
 * a day tapped there, or Today, is listed.
 */
public class EventDateListActivity extends EventListActivity {

    private Calendar selectedDate = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate so the layout id is in place while the parent's
        // onCreate runs.
        layoutId = R.layout.activity_event_date_list;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem calendarItem = menu.add(0, 0, 10, "CALENDAR");
        calendarItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        calendarItem.setIcon(android.R.drawable.ic_menu_my_calendar);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // A menu item with no condensed title returns its title here, so the "CALENDAR" item added
        // above matches. Other items only reach the parent handler.
        if (menuItem.getTitleCondensed() != null && menuItem.getTitleCondensed().equals("CALENDAR")) {
            showCalendar();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected Cursor getEventsCursor(String search) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale. The result is a
        // four-digit year and a zero-padded month and day joined by hyphens.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(selectedDate.getTime());
        return dataHelper.getAllEventsCursorForDate(selectedCategories, date, search, globalStorage.getLabel("APP_EVENTS_ALL_DAY"));
    }

    @Override
    protected BaseCursorAdapter newCursorAdapter(Cursor cursor) {
        return new EventCursorAdapter(this, cursor, this.moduleCell);
    }

    @Override
    protected void loadData() {
        TextView dateLabel = (TextView) findViewById(R.id.event_date_label);
        // This uses the default locale, so the weekday and month names follow the device language.
        // Color.parseColor throws if fontColorStr is not a colour string it recognises.
        dateLabel.setText(new SimpleDateFormat("EEEE MMM dd, yyyy").format(selectedDate.getTime()));
        dateLabel.setTextColor(Color.parseColor(this.fontColorStr));
        if (customFonts.isEnabled()) {
            dateLabel.setTypeface(customFonts.getBoldFont());
        }
        super.loadData();
    }

    private void showCalendar() {
        final DatePicker datePicker = new DatePicker(this);
        // Days with events get the three-dot drawable, filtered by the same selectedCategories as
        // the list.
        datePicker.setCalendarEvents(dataHelper.getAllDatesWithEvents(selectedCategories, DrawableUtils.getThreeDots(this)));
        datePicker.setSelectedDate(selectedDate);
        datePicker.setOnDayClickListener(eventDay -> showDate(datePicker, eventDay.getCalendar()));
        datePicker.setOnTodayClickListener(() -> showDate(datePicker, Calendar.getInstance()));
        datePicker.show();
    }

    private void showDate(DatePicker datePicker, Calendar date) {
        selectedDate = date;
        datePicker.close();
        loadData();
    }
}
