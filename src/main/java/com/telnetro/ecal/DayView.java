/*
 * Shows one day of a calendar grid: short weekday name, day number, and the month name on the
 * first or last day of a month. setJulianDay fills all text from a shared Time object and flags
 * the cell when it is today. The checked state is mirrored into the day number's selection and
 * into the view's drawable state. Child views and the value for today are looked up in
 * onFinishInflate, so the view must be inflated from a layout before setJulianDay or setTypeFace
 * is called.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.widgets.ECalTextView;

import java.util.Locale;

/**
 * Shows a single day in a calendar grid: the day of month in a large font with
 * the day of week above it. On the first and last day of the month the name of
 * the month is shown as well.
 */
public class DayView extends RelativeLayout implements Checkable {

    CharSequence dayName;
    int julianDay, monthDay;

    TextView dayNameView, monthLeft, monthRight;
    ECalTextView dayNumber;
    Drawable background;
    boolean checked;
    /**
     * One Time instance is reused and overwritten by each setJulianDay call.
     */
    final Time time = TimeProviderHolder.provider.createTime();
    private boolean today;
    private int todayJulian;
    private String monthPattern;
    private Typeface typeface;

    public DayView(Context context) {
        super(context);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.dayNumber = (ECalTextView) this.findViewById(R.id.day_number);
        this.dayNameView = (TextView) findViewById(R.id.day_name);
        this.monthLeft = (TextView) findViewById(R.id.day_month_left);
        this.monthRight = (TextView) findViewById(R.id.day_month_right);
        this.background = this.dayNumber.getBackground();
        // Today is read once at inflation; a view that stays alive past midnight keeps comparing
        // against the earlier day.
        this.todayJulian = TimeProviderHolder.provider.getTodayJulianDay();
    }

    public void setJulianDay(int julianDay) {
        this.julianDay = julianDay;
        time.setJulianDay(julianDay);
        monthDay = time.monthDay;
        // This local shadows the field: from here on, time is the day's millis and this.time is
        // the Time object.
        final long time = this.time.toMillis(false);

        dayName = DateFormat.format("EEE", time);
        dayNameView.setText(dayName);

        dayNumber.setText("" + monthDay);
        setIsToday(julianDay == todayJulian);


        // Show the month name only on the first and last day of the month.
        int nextDay;
        // Only a day from 28 on can be the last of a month, so only then is the next day's
        // monthDay checked. For a non-leap February 28 the next day is 1, which marks it as the
        // last day. Day 1 keeps nextDay equal to 1 and takes the first-day branch, while days 2 to
        // 27 never reach it.
        if (monthDay != 1 && monthDay >= 28) {
            // This moves the shared Time object to the next day, but the millis saved earlier
            // still hold the shown day, so the month name below is that day's own month.
            this.time.setJulianDay(julianDay + 1);
            nextDay = this.time.monthDay;
        } else {
            nextDay = monthDay;
        }
        if (nextDay == 1) {
            // First or last day of the month.
            if (monthPattern == null) {
                // From API 18 the month pattern is built from the skeleton for the current locale;
                // it is computed once and then kept.
                if (Build.VERSION.SDK_INT >= 18) {
                    monthPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMM");
                } else {
                    monthPattern = "MMMMM";
                }
            }
            final CharSequence monthName = DateFormat.format(
                    monthPattern, time);

            if (monthDay == 1) {
                monthLeft.setText(monthName);
                monthRight.setText("");
            } else {
                // Last day of the month.
                monthLeft.setText("");
                monthRight.setText(monthName);
            }
        } else {
            // No month string.
            monthLeft.setText("");
            monthRight.setText("");
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (isChecked()) {
            // One extra slot is reserved so the checked state can be merged into the array.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };


    @Override
    public void setChecked(boolean checked) {
        // Repeated calls with the same value do nothing, avoiding needless drawable refreshes.
        if (this.checked != checked) {
            this.checked = checked;
            dayNumber.setSelected(checked);
            refreshDrawableState();
        }
    }

    void setIsToday(boolean today) {
        // The day number is told only when the today flag actually changes.
        if (this.today != today) {
            this.today = today;
            dayNumber.setToday(today);
        }
    }

    /**
     * Post a refresh call to fix the state of the day number view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.post(new DayViewRefresher(this));
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }

    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;

        dayNameView.setTypeface(typeface);
        dayNumber.setTypeface(typeface);
        monthLeft.setTypeface(typeface);
        monthRight.setTypeface(typeface);
    }
}
