package com.telnetro.ecal.util.icons;

import android.content.Context;

import com.telnetro.calendar.ApiCache;
import com.telnetro.calendar.ApiCacheEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last calendar list read and one shared ApiCache, which is created from the first
 * context passed in.
 */
@Deprecated
public final class CalendarRepository {
    private static ArrayList<ApiCacheEntry> cachedCalendars = null;
    public static ApiCache provider;

    public static ArrayList<ApiCacheEntry> getCalendars(Context context) {
        // The full calendar list is queried on each call, so that a calendar made since (the
        // editor's local calendar, an import, a feed) is in it.
        if (provider == null) {
            provider = new ApiCache(context);
        }
        cachedCalendars = provider.query(null, true);
        return cachedCalendars;
    }

    public static ArrayList<ApiCacheEntry> getWritableCalendars(Context context) {
        if (provider == null) {
            provider = new ApiCache(context);
        }
        // This query is not cached, so each call queries again.
        return provider.query("sync_events=1 OR account_name='LOCAL'", false);
    }

    /**
     * Gets the calendar with the specified id.
     */
    public static ApiCacheEntry findCalendar(Context context, long calId) {
        List<ApiCacheEntry> calendars = getCalendars(context);
        for (int i = 0, s = calendars.size(); i < s; i++) {
            ApiCacheEntry calendar = calendars.get(i);
            if (calendar.id == calId) {
                return calendar;
            }
        }
        // Returns null when no calendar has that id.
        return null;
    }
}
