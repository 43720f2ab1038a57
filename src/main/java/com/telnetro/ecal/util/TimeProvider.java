package com.telnetro.ecal.util;

import android.text.format.Time;

import java.util.Calendar;

/**
 * Controlled way of providing the current time for the application
 */
public interface TimeProvider {
    int getJulianDayFromMillis(long milliseconds);

    Time normalizeTime(Time time);

    void updateTime(Time time);

    Time getCurrentTime();

    /**
     * SystemTimeProvider returns System.currentTimeMillis. Another implementation can return a
     * fixed clock.
     */
    long currentTimeMillis();

    Time parseTime(String iso8601);

    Calendar getCalendar();

    int getJulianDayFromTime(Time time, boolean isAllDay);

    void setTimeFromJulianDay(Time time, int julianDay, boolean isAllDay);

    int getWeekNumber(int julianDay);

    int getFirstDayOfWeek();

    int getWeekday(Time instance);

    int getJulianDayWeekday(int julianDay);

    long toMillis(int julianDay, Time time);

    int getWeekdayFromMillis(long milliseconds);
}
