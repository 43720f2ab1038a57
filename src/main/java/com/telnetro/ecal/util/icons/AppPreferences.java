/*
 * Gives one process-wide accessor over the default SharedPreferences for calendar display and
 * new-event defaults. Numeric settings are stored as strings and parsed by getIntPref, which each
 * int getter calls with its own default. getDefaultCalendarId can also pick a calendar through
 * CalendarRepository and write that choice back, so later calls read it directly.
 */
package com.telnetro.ecal.util.icons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;

/**
 * General application preferences.
 */
public final class AppPreferences {

    private static AppPreferences instance;

    private final Context appContext;
    public final SharedPreferences prefs;

    private AppPreferences(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity passed
        // in.
        this.appContext = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }

        // Created once under the class lock; later calls ignore their context argument.
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    public int getIntPref(String key, int defaultValue) {
        // Values are read as strings, so an absent key yields defaultValue while a stored
        // non-numeric string throws NumberFormatException.
        String value = prefs.getString(key, null);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    /**
     * Gets the first day of the week from the settings, defaulting to the device's.
     */
    public int getWeekStart() {
        int defaultWeekStartDay = TimeProviderHolder.provider.getCalendar().getFirstDayOfWeek();
        int weekStart = getIntPref("settings_calendar_week_starts_at", defaultWeekStartDay);
        return weekStart;
    }

    /**
     * Gets the week start day as an offset.
     */
    public int getWeekStartIndex() {
        return TimeProviderHolder.provider.toTimeWeekday(getWeekStart());
    }

    /**
     * True if the floating add button should be enabled.
     */
    public boolean isFloatingAddButtonEnabled() {
        return prefs.getBoolean("pref_enable_floating_add_button", true);
    }

    public int getDayStartHour() {
        return getIntPref("settings_dayweek_day_starts_at", 8);
    }

    public int getDayEndHour() {
        return getIntPref("settings_dayweek_day_ends_at", 18);
    }

    public int getDefaultDuration() {
        return getIntPref("settings:newevents:newevent:defaultduration", 60);
    }

    public int getDefaultReminder() {
        return getIntPref("settings:newevents:newevent:defaultreminder1", 15);
    }

    public int getDefaultAllDayReminder() {
        return getIntPref("settings:newevents:newevent:defaultalldayreminder1", -8 * 60);
    }

    /**
     * Gets the default reminder for a particular index (0 or 1).
     */
    public int getDefaultReminderFor(int idx, boolean allDay) {
        int reminderMinutes;
        // Slot 0 uses the same defaults as getDefaultReminder and getDefaultAllDayReminder; slot 1
        // reads its own key and yields -1 when unset, so getDefaultReminderFor(1, true) with
        // nothing stored returns -1, and any idx other than 0 or 1 throws.
        if (idx == 0 && allDay) {
            reminderMinutes = getDefaultAllDayReminder();
        } else if (idx == 1 && allDay) {
            reminderMinutes = getIntPref("settings:newevents:newevent:defaultalldayreminder2", -1);
        } else if (idx == 0) {
            reminderMinutes = getDefaultReminder();
        } else if (idx == 1) {
            reminderMinutes = getIntPref("settings:newevents:newevent:defaultreminder2", -1);
        } else {
            throw new IllegalArgumentException("Invalid reminder type: idx: " + idx + " allday: " + allDay);
        }
        return reminderMinutes;
    }

    public long getDefaultCalendarId() {
        String calIdStr = prefs.getString("settings:newevents:newevent:defaultcalendar", null);
        // The stored id is parsed as an int and widened to long; a stored -1 is treated the same
        // as no entry.
        long defaultCalendarId = calIdStr == null ? -1 : Integer.parseInt(calIdStr);
        if (defaultCalendarId == -1) {
            ArrayList<ApiCacheEntry> localCalendars = CalendarRepository.getWritableCalendars(appContext);
            if (localCalendars == null || localCalendars.isEmpty()) {
                defaultCalendarId = -1;
            } else {
                // Example: writable calendars with ids 3, 7 and 9 where only 7 is preferred give
                // 7, and with none preferred the first, 3, is kept. The result is saved, but when
                // no writable calendar exists nothing is saved and -1 is returned, so the query
                // runs again on the next call.
                defaultCalendarId = localCalendars.get(0).id;
                // Prefer the first calendar flagged as preferred
                for (int i = 0; i < localCalendars.size(); i++) {
                    ApiCacheEntry c = localCalendars.get(i);
                    if (c.isPreferred()) {
                        defaultCalendarId = c.id;
                        break;
                    }
                }
                prefs.edit().putString("settings:newevents:newevent:defaultcalendar", String.valueOf(defaultCalendarId)).apply();
            }
        }
        return defaultCalendarId;
    }
}
