package com.mirivia.android.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count bubble shown over the top right corner of a target view.
 * The target is wrapped in a FrameLayout that holds the bubble as well.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (5 * density);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackground(background);

        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(12);
        setPadding(padding, 0, padding, 0);

        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        badgeParams.setMargins(padding, padding, padding, padding);
        setLayoutParams(badgeParams);
        setVisibility(View.GONE);

        // put the target and the badge in a container at the target's place
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(this);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
