/*
 * Groups events by Julian day inside a window of days and answers position and day queries for an
 * adapter whose subclasses supply the views and the position-to-day mapping. setEvents rebuilds
 * the day map from a flat event list and notifies observers, and setWeatherData swaps in forecasts
 * the same way. Position 0 stands for firstJulianDay. isWeekend and isSameMonth share one Time
 * object, and each call overwrites its fields.
 */
package com.telnetro.ecal.agendaview;

import android.graphics.Typeface;
import android.text.format.Time;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.util.ArrayCapacity;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.DayForecast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class AgendaAdapter extends BaseAdapter {
    /**
     * Scratch Time shared by isWeekend and isSameMonth; each call resets it with setJulianDay, so
     * its value between calls has no meaning.
     */
    private Time time =  TimeProviderHolder.provider.getCurrentTime();
    /**
     * Julian day to the events that overlap that day; days with no events have no entry, so
     * lookups return null rather than an empty list.
     */
    private final SparseArray<List<EventInfo>> eventsByDay = new SparseArray<List<EventInfo>>();
    int firstJulianDay;
    int lastJulianDay;
    Typeface typeface;
    /**
     * Day whose month and year isSameMonth compares against.
     */
    int anchorJulianDay;

    SparseArray<DayForecast> weatherData;

    /**
     * Values are Calendar weekday constants, so Time weekdays must be converted before the lookup.
     */
    private int[] weekendDays =  new int[] { Calendar.SATURDAY, Calendar.SUNDAY };

    public abstract int getJulianDay(int position);
    public abstract int getDayIndex(int julianDay, int anchorJulianDay);

    @Override
    public Object getItem(int position) {
        // May return null for a day without events.
        return getEventsAt(position);
    }

    public final void setWeatherData(SparseArray<DayForecast> weatherData) {
        this.weatherData = weatherData;
        this.notifyDataSetChanged();
    }

    public static boolean isToday(int julianDay) {
        return TimeProviderHolder.provider.getTodayJulianDay() == julianDay;
    }

    public final boolean isWeekend(int day) {
        Time time = this.time;
        time.setJulianDay(day);
        int dayOfWeek = time.weekDay;
        // Time.weekDay counts from Sunday as 0, so it is converted to the Calendar numbering that
        // weekendDays uses.
        int converted = TimeProviderHolder.provider.toCalendarWeekday(dayOfWeek);
        return ArrayCapacity.contains(weekendDays, converted);
    }

    public final boolean isSameMonth(int julianDay) {
        Time time = this.time;
        // Month and year are saved before the shared Time is moved to the anchor day, which
        // overwrites them.
        time.setJulianDay(julianDay);
        int month = time.month;
        int year = time.year;
        time.setJulianDay(anchorJulianDay);
        // Year is compared too, so the same month of another year does not match.
        return ((month == time.month) && (year == time.year));
    }

    @Override
    public int getCount() {
        // For example, first 100 and last 107 give 7 positions, 0 to 6.
        return lastJulianDay - firstJulianDay;
    }

    /**
     * Any event spanning several days is added to each day it covers, clipped to the window: an
     * event from day 98 to 101 with window 100 to 107 lands in the lists for 100 and 101. An event
     * given twice is listed twice.
     */
    public final void setEvents(List<? extends EventInfo> events) {
        eventsByDay.clear();
        for (int i = 0,len = events.size(); i < len; ++i) {
            EventInfo event = events.get(i);
            int startJd = event.getStartDay();
            int endJd = event.getEndDay();
            // Events wholly outside the window are skipped before walking their days.
            if (endJd < firstJulianDay || startJd > lastJulianDay)
                continue;

            for (int jd = startJd; jd <= endJd; ++jd) {
                if (jd < firstJulianDay || jd > lastJulianDay)
                    continue;
                List<EventInfo> list = eventsByDay.get(jd);
                if (list == null) {
                    list = new ArrayList<EventInfo>();
                    eventsByDay.put(jd,list);
                }
                list.add(event);
            }
        }
        this.notifyDataSetChanged();
    }

    public final List<EventInfo> getEventsByJulianDay(int julianDay) {
        return eventsByDay.get(julianDay);
    }

    public final List<EventInfo> getEventsAt(int position) {
        // Position 3 with firstJulianDay 100 reads day 103.
        int day = firstJulianDay + position;
        return eventsByDay.get(day);
    }
}
