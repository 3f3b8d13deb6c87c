package com.mirivia.android.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that sets the text in the given typeface (e.g. a custom font for titles).
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    /**
     * Drawing and measuring both use this typeface, so measured widths match the drawn text,
     * whatever family was given to super.
     */
    private final Typeface newType;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(newType);
    }
}
