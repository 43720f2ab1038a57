/*
 * Declares the clock and the Time, Calendar, Julian day and weekday conversions used by app code.
 * Going through TimeProviderHolder instead of the system clock directly lets another
 * implementation be swapped in for the whole process.
 */
package com.telnetro.ecal.util;

import android.text.format.Time;

import java.util.Calendar;

/**
 * Controlled way of providing the current time for the application
 */
public interface TimeProvider {
    Calendar getCalendar();

    Time getCurrentTime();

    Time normalizeTime(Time time);

    Time parseTime(String iso8601);

    void updateTime(Time time);

    long currentTimeMillis();

    int getTodayJulianDay();

    int getJulianDayOfMillis(long milliseconds);

    int getJulianDayFromMillis(long milliseconds);

    int getJulianDayOfTime(Time time, boolean ignoreDst);

    void snapMinutes(Time time, int intervalMinutes, boolean nearest);

    int getMinuteOfDay(Time instance);

    long toMillis(int julianDay, Time time);

    int toCalendarWeekday(int timeWeekday);

    int toTimeWeekday(int calendarWeekday);
}
