package com.mirivia.android.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Draws a count in a red circle in the top right corner of its bounds
 * (the badge layer of the menu icon).
 */
public class BadgeDrawable extends Drawable {

    private Paint badgePaint;
    private Paint textPaint;
    private Rect textRect = new Rect();
    private String count = "";
    private boolean willDraw = false;

    public BadgeDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        badgePaint = new Paint();
        badgePaint.setColor(Color.RED);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(10 * density);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // the circle sits in the top right corner
        float radius = ((Math.max(width, height) / 2)) / 2;
        float centerX = width - radius - 1;
        float centerY = radius + 1;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        // the count is centred in the circle
        textPaint.getTextBounds(count, 0, count.length(), textRect);
        float textHeight = textRect.bottom - textRect.top;
        canvas.drawText(count, centerX, centerY + (textHeight / 2f), textPaint);
    }

    public void setCount(String count) {
        this.count = count;

        // only draw a badge for a count other than 0
        willDraw = !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
