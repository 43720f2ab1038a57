package com.telnetro.ecal.agendaview;

import android.graphics.Rect;
import android.text.format.Time;

/**
 * The days of one agenda page in rows of seven, each row labelled with its week number. A page
 * holds the whole weeks around its anchor day: its own week, or with wholeMonth the weeks of its
 * month.
 */
public abstract class AgendaRangeAdapter extends AgendaAdapter implements AgendaGridAdapter {
    /** The weekday (0 is Sunday, as in Time) that each row starts on. */
    int weekStart;
    boolean wholeMonth;
    private final Time rowTime = new Time();

    /**
     * The first day of the week, on or before julianDay, that starts the period of julianDay.
     */
    static int periodStart(int julianDay, int weekStart, boolean wholeMonth) {
        Time time = new Time();
        time.setJulianDay(julianDay);
        if (wholeMonth) {
            julianDay -= time.monthDay - 1;
            time.setJulianDay(julianDay);
        }
        return julianDay - (time.weekDay - weekStart + 7) % 7;
    }

    /**
     * The last day of the period of julianDay, the end of a week.
     */
    static int periodEnd(int julianDay, int weekStart, boolean wholeMonth) {
        Time time = new Time();
        time.setJulianDay(julianDay);
        if (wholeMonth) {
            julianDay += time.getActualMaximum(Time.MONTH_DAY) - time.monthDay;
        }
        return periodStart(julianDay, weekStart, false) + 6;
    }

    @Override
    public int getJulianDay(int anchorJulianDay) {
        return periodStart(anchorJulianDay, weekStart, wholeMonth);
    }

    @Override
    public int getDayIndex(int anchorJulianDay, int firstJulianDay) {
        return periodEnd(anchorJulianDay, weekStart, wholeMonth) + 1;
    }

    @Override
    public CharSequence getHeaderTitle(int row) {
        rowTime.setJulianDay(firstJulianDay + row * 7);
        return String.valueOf(rowTime.getWeekNumber());
    }

    @Override
    public int getFirstVisible() {
        return getCount() / 7;
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void layoutChild(Rect rect, int index, int width, int height) {
        int rows = getFirstVisible();
        int column = index % 7;
        int row = index / 7;
        rect.set(column * width / 7, row * height / rows, (column + 1) * width / 7, (row + 1) * height / rows);
    }
}
