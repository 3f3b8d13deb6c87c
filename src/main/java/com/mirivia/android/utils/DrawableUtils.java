/*
 * Static factories for calendar decorations: a circle drawable with white text layered over it,
 * and a dots drawable inset horizontally.
 */
package com.mirivia.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

import com.applandeo.materialcalendarview.CalendarUtils;
import com.mirivia.android.R;

public class DrawableUtils {

  private DrawableUtils() {}

  public static Drawable getCircleDrawableWithText(Context context, String text) {
    Drawable[] drawables = new Drawable[2];

    drawables[0] = ContextCompat.getDrawable(context, R.drawable.date_circle);
    // This layer is added second so the text draws on top of the circle.
    drawables[1] = CalendarUtils.getDrawableText(context, text, null, android.R.color.white, 12);

    return new LayerDrawable(drawables);
  }

  public static Drawable getThreeDots(Context context) {
    Drawable unwrappedDrawable = ContextCompat.getDrawable(context, R.drawable.date_dots);
    // Insets of 100 px on the left and right narrow the dots by 200 px in total; top and bottom
    // are untouched.
    return new InsetDrawable(unwrappedDrawable, 100, 0, 100, 0);
  }
}
