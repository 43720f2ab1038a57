/*
 * Builds two lists of reminder choices, one for timed events and one for all-day events, from
 * parallel string-array resources, and answers lookups against them. The constructor fills both
 * lists once. getDefaultReminder reads the stored default through AppPreferences and matches it
 * against the right list, while findReminder matches a minute count given by the caller. In both
 * lookups a value of -1 yields a pair labelled with the none string rather than a list entry.
 */
package com.telnetro.ecal.util.choices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.icons.AppPreferences;
import com.telnetro.ecal.util.models.StringIntPair;

import java.util.ArrayList;

@Deprecated
public final class ReminderOptions {
    private ArrayList<StringIntPair> minuteReminders = new ArrayList<StringIntPair>();
    private ArrayList<StringIntPair> alldayReminders = new ArrayList<StringIntPair>();
    private Context appContext;
    private SharedPreferences sharedPreferences;
    private AppPreferences settings;

    /**
     * Initializes a new instance of the ReminderOptions class.
     */
    public ReminderOptions(Context context) {
        appContext = context.getApplicationContext();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        settings = AppPreferences.getInstance(appContext);

        String[] reminderValues = context.getResources().getStringArray(R.array.settings_reminder_values);
        int reminderValuesIndex = 0;
        for (String value : reminderValues) {
            // The first entry of each values array is skipped, and each label comes from the label
            // array at the same index, so the two arrays must line up and the label array must be
            // at least as long; a non-numeric value throws NumberFormatException.
            if (reminderValuesIndex > 0) {
                int minutes = Integer.parseInt(value);
                minuteReminders.add(StringIntPair.of(context.getResources().getStringArray(R.array.settings_reminder)[reminderValuesIndex], minutes));
            }
            reminderValuesIndex++;
        }

        String[] alldayReminderValues = context.getResources().getStringArray(R.array.settings_reminder_allday_values);
        int alldayReminderValuesIndex = 0;
        for (String value : alldayReminderValues) {
            if (alldayReminderValuesIndex > 0) {
                int minutes = Integer.parseInt(value);
                alldayReminders.add(StringIntPair.of(context.getResources().getStringArray(R.array.settings_reminder_allday)[alldayReminderValuesIndex], minutes));
            }
            alldayReminderValuesIndex++;
        }
    }

    /**
     * Gets the reminders.
     */

    public final ArrayList<StringIntPair> getReminders(boolean allday) {
        return allday ? alldayReminders : minuteReminders;
    }

    /**
     * Gets the default reminder.
     */
    public final StringIntPair getDefaultReminder(boolean allDay) {
        // With nothing stored, AppPreferences gives 15 for timed events and -480 for all-day
        // events.
        int minutes = settings.getDefaultReminder();
        if (allDay) {
            minutes = settings.getDefaultAllDayReminder();
        }

        StringIntPair reminder = null;

        if (minutes != -1) {
            final ArrayList<StringIntPair> r = allDay ? alldayReminders : minuteReminders;

            for (StringIntPair rem : r) {
                if (rem.count == minutes) {
                    reminder = rem;
                    break;
                }
            }
            // A stored value missing from the list still yields a pair, labelled from the
            // nr_of_minutes plural; for example a stored 45 absent from minuteReminders gives the
            // plural label for 45 with count 45.
            if (reminder == null) {
                reminder = StringIntPair.of(appContext.getResources().getQuantityString(
                        R.plurals.nr_of_minutes, minutes, minutes), minutes);
            }
        } else {
            reminder = StringIntPair.of(appContext.getString(R.string.none), minutes);
        }
        return reminder;
    }

    /**
     * Finds the reminder option with the given number of minutes.
     */
    public final StringIntPair findReminder(long minutes, boolean allday) {
        // Unlike getDefaultReminder, this builds no fallback: a minute count absent from the list
        // returns null.
        StringIntPair reminder = null;
        if (minutes != -1) {
            ArrayList<StringIntPair> reminderList = getReminders(allday);

            for (StringIntPair rem : reminderList) {
                if (minutes == rem.count) {
                    reminder = rem;
                    break;
                }
            }
        } else {
            reminder = StringIntPair.of(appContext.getString(R.string.none), (int) minutes);
        }
        return reminder;
    }
}
