/*
 * Draws a white outlined circle centred in the bounds, with the public text field in bold white
 * centred inside it. Sizes come from resources and display density: the text size from a
 * dimension, a 1.5dp stroke and a 12dp radius. The intrinsic size wraps the circle and its stroke.
 */
package com.telnetro.ecal.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.telnetro.ecal.R;

/**
 * An icon with today text on it
 */
public final class TodayIconDrawable extends Drawable {

    /**
     * Static, so each new instance overwrites it for all instances, though only the constructor
     * reads it.
     */
    private static float textSize = 14;

    public String text = "1";

    private final Paint textPaint;

    private final Paint circlePaint;

    private final Rect textBounds = new Rect();

    private final int circleRadius;

    public TodayIconDrawable(Context context) {
        Resources res = context.getResources();
        textSize = res.getDimension(R.dimen.today_icon_text_size);

        textPaint = new Paint();
        textPaint.setAlpha(255);
        textPaint.setColor(0xffffffff);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        circlePaint = new Paint();
        circlePaint.setColor(0xffffffff);
        circlePaint.setStyle(Paint.Style.STROKE);

        float strokeWidth = 1.5f * context.getResources().getDisplayMetrics().density;
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setAntiAlias(true);

        // At density 2 the radius is 24 and the stroke 3, so getIntrinsicWidth is 2*24+3 = 51.
        float radius = 12 * context.getResources().getDisplayMetrics().density;
        circleRadius = (int) radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // Text height is measured on each draw, so text assigned later is still centred.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int textHeight = textBounds.bottom - textBounds.top;
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), circleRadius, circlePaint);
        // Centres the text: with top 0, bottom 48 and text height 20, the baseline sits at 34.5.
        canvas.drawText(text, bounds.centerX(), bounds.exactCenterY() + (1 + textHeight) / 2f, textPaint);
    }

    /** The circle and its stroke, so that a menu item gives the icon room. */
    @Override
    public int getIntrinsicWidth() {
        return 2 * circleRadius + (int) Math.ceil(circlePaint.getStrokeWidth());
    }

    @Override
    public int getIntrinsicHeight() {
        // Equal to the width, so the icon is square.
        return getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the text alpha changes; the circle keeps full opacity.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // not implemented
    }

    @Override
    public int getOpacity() {
        // not implemented
        return 0;
    }

}
