/*
 * Keeps the five views of one inflated filter row and is stored as that row's tag by
 * FilterRowAdapter. A recycled row can then be rebound without looking up its views again.
 * FilterRowAdapter passes the views to the constructor and reads them back through the getters;
 * the setters are not called there.
 */
package com.mirivia.android.adapters;

import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FilterViewCache {

    /**
     * The RelativeLayout that FilterRowAdapter makes visible for checkbox rows and hides for
     * heading and subheading rows.
     */
    private RelativeLayout rl;
    private TextView titleView;
    private CheckBox checkBox;
    private TextView rowHeadingView;
    private TextView rowSubHeadingView;

    public FilterViewCache(RelativeLayout rl, TextView titleView, CheckBox checkBox, TextView rowHeadingView, TextView rowSubHeadingView) {
        this.rl = rl;
        this.titleView = titleView;
        this.checkBox = checkBox;
        this.rowHeadingView = rowHeadingView;
        this.rowSubHeadingView = rowSubHeadingView;
    }

    public TextView getTitleView() {
        return titleView;
    }
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }
    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public TextView getRowHeadingView() {
        return rowHeadingView;
    }
    public void setRowHeadingView(TextView rowHeadingView) {
        this.rowHeadingView = rowHeadingView;
    }

    public RelativeLayout getRl() {
        return rl;
    }
    public void setRl(RelativeLayout rl) {
        this.rl = rl;
    }

    public TextView getRowSubHeadingView() {
        return rowSubHeadingView;
    }
    public void setRowSubHeadingView(TextView rowSubHeadingView) {
        this.rowSubHeadingView = rowSubHeadingView;
    }
}
