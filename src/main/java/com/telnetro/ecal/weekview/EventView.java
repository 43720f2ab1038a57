/*
 * Setters store a display option and invalidate, and onDraw paints from that state. Drawing goes
 * in this order: optional travel bands at the top and bottom, sized by the TimeHeightCallback; the
 * event's opaque fill in the space left; a dark overlay when the view is selected; then the title,
 * optionally below a formatted time range. The text is wrapped by a StaticLayout and clipped to
 * the filled area. Nothing is drawn until an event is set.
 */
package com.telnetro.ecal.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.telnetro.ecal.EventInfo;

/**
 * One event block of the week grid or the all-day strip: filled in the event's colour, its title
 * (and, when asked, its times) on top, and the travel time before or after it as a paler band.
 */
public class EventView extends View {

    private EventInfo event;
    private boolean displayTime;
    private boolean alignTop;
    private TimeHeightCallback timeHeightCallback;
    private int travelTime;
    private boolean drawStartTravelTime;
    private boolean drawEndTravelTime;
    private final Paint fill = new Paint();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 2dp in pixels. It is left empty at the block's right and bottom edges, and it insets the
     * text.
     */
    private final int padding;

    public EventView(Context context) {
        this(context, null);
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        padding = (int) (2 * density);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(0xFFFFFFFF);
    }

    public void setEvent(EventInfo event) {
        this.event = event;
        invalidate();
    }

    public EventInfo getCalendarEvent() {
        return event;
    }

    public void setDisplayTime(boolean displayTime) {
        this.displayTime = displayTime;
        invalidate();
    }

    public void setAlignTop(boolean alignTop) {
        this.alignTop = alignTop;
        invalidate();
    }

    public void setTypeFace(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTimeHeightCallback(TimeHeightCallback timeHeightCallback) {
        this.timeHeightCallback = timeHeightCallback;
    }

    public void setTravelTime(int minutes) {
        travelTime = minutes;
        invalidate();
    }

    public void setDrawStartTravelTime(boolean draw) {
        drawStartTravelTime = draw;
        invalidate();
    }

    public void setDrawEndTravelTime(boolean draw) {
        drawEndTravelTime = draw;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (event == null) {
            return;
        }
        // The drawn area stops padding pixels short of the right and bottom edges.
        int width = getWidth() - padding;
        int top = 0;
        int bottom = getHeight() - padding;
        // The travel bands take the event's colour at a third of its strength.
        if (travelTime > 0 && timeHeightCallback != null) {
            // Band height in pixels is whatever the callback returns for travelTime. Bands are
            // drawn only when a callback is set and travelTime is positive.
            int band = timeHeightCallback.getHeightForHour(travelTime);
            fill.setColor(0x55000000 | (event.getColor() & 0xFFFFFF));
            if (drawStartTravelTime) {
                canvas.drawRect(0, 0, width, band, fill);
                // The event fill then starts below the start band.
                top = band;
            }
            if (drawEndTravelTime) {
                canvas.drawRect(0, bottom - band, width, bottom, fill);
                // And ends above the end band.
                bottom -= band;
            }
        }
        // Forces full alpha onto the event colour.
        fill.setColor(0xFF000000 | event.getColor());
        canvas.drawRect(0, top, width, bottom, fill);
        if (isSelected()) {
            // A translucent black layer over the fill darkens a selected block.
            fill.setColor(0x66000000);
            canvas.drawRect(0, top, width, bottom, fill);
        }

        // A null title counts as empty.
        String text = event.getEventTitle() == null ? "" : event.getEventTitle();
        if (displayTime) {
            // When asked, the time range goes on its own line above the title.
            text = DateUtils.formatDateRange(getContext(), event.getStartMillis(), event.getEndMillis(),
                    DateUtils.FORMAT_SHOW_TIME) + "\n" + text;
        }
        // No text is drawn when the block is too narrow for both paddings (width at most 8 when
        // padding is 4) or when there is no text.
        if (width <= 2 * padding || text.isEmpty()) {
            return;
        }
        // Wraps to the width minus the padding on both sides.
        StaticLayout layout = new StaticLayout(text, textPaint, width - 2 * padding,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        canvas.save();
        // Clipping keeps lines that do not fit from running onto the travel bands or past the
        // block.
        canvas.clipRect(0, top, width, bottom);
        // Vertical centring: with top 0, bottom 100 and a 40px layout, the text starts at 30. A
        // layout taller than the space starts at padding.
        int textTop = alignTop ? top + padding : top + Math.max(padding, (bottom - top - layout.getHeight()) / 2);
        canvas.translate(padding, textTop);
        layout.draw(canvas);
        canvas.restore();
    }
}
