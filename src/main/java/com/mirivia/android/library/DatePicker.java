/*
 * Shows a calendar in an AlertDialog with cancel and today buttons. The constructor inflates the
 * layout and finds the calendar, so events and listeners can be set before show. show builds the
 * dialog only once and reopens the same one afterward. The today button moves the calendar to the
 * current month and then calls the optional listener, and close dismisses the dialog if it was
 * ever built.
 */
package com.mirivia.android.library;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.mirivia.android.R;

import java.util.Calendar;
import java.util.List;

public class DatePicker {
    private final Context mContext;
    private final View mView;
    private AlertDialog mAlertdialog;
    private final CalendarView mCalendarView;
    private AppCompatButton mCancelButton;
    private AppCompatButton mTodayButton;
    private OnTodayClickListener mTodayClickListener;

    public DatePicker(Context context) {
        mContext = context;
        // Inflated with a null parent, since the view's only parent is the dialog that setView
        // attaches it to later.
        mView = LayoutInflater.from(mContext).inflate(R.layout.custom_date_picker_dialog, null);
        mCalendarView = (CalendarView) mView.findViewById(R.id.calendarView);
    }

    public DatePicker show() {
        if (mAlertdialog == null) {
            mCancelButton = (AppCompatButton) mView.findViewById(R.id.negative_button);
            mTodayButton = (AppCompatButton) mView.findViewById(R.id.today_button);
            mAlertdialog = new AlertDialog.Builder(mContext).create();
            mAlertdialog.setView(mView);

            // cancel(), unlike the dismiss used by close, also fires any cancel listener set on
            // the dialog.
            mCancelButton.setOnClickListener(v -> {
                mAlertdialog.cancel();
            });

            mTodayButton.setOnClickListener(v -> {
                todayButtonClicked();
            });
        }

        mAlertdialog.show();

        // Returns this so calls can chain, as in new DatePicker(context).show().
        return this;
    }

    public void setCalendarEvents(List<EventDay> events) {
        mCalendarView.setEvents(events);
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        mCalendarView.setOnDayClickListener(onDayClickListener);
    }

    public void setOnPreviousPageChangeListener(OnCalendarPageChangeListener onCalendarPageChangeListener) {
        mCalendarView.setOnPreviousPageChangeListener(onCalendarPageChangeListener);
    }

    public void setOnForwardPageChangeListener(OnCalendarPageChangeListener onCalendarPageChangeListener) {
        mCalendarView.setOnForwardPageChangeListener(onCalendarPageChangeListener);
    }

    public void setOnTodayClickListener(OnTodayClickListener onTodayClickListener) {
        mTodayClickListener = onTodayClickListener;
    }

    /**
     * Before the first show there is no dialog, so close does nothing.
     */
    public void close() {
        if (mAlertdialog != null) {
            mAlertdialog.dismiss();
        }
    }

    /**
     * Any exception from setDate is swallowed, so a rejected date leaves the calendar where it was
     * and the caller is not told.
     */
    public void setSelectedDate(Calendar date) {
        try {
            mCalendarView.setDate(date);
        } catch (Exception e) {

        }
    }

    private void todayButtonClicked() {
        mCalendarView.showCurrentMonthPage();
        if (mTodayClickListener != null) {
            mTodayClickListener.onClick();
        }
    }

    public interface OnTodayClickListener {
        public void onClick();
    }
}
