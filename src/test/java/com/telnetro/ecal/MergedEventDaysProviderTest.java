/*
 * Queries MergedEventDaysProvider for runs of consecutive days that hold events or tasks. The
 * first and last Julian day of the request go into the URI as path segments, and each returned run
 * is printed as offsets from firstDay.
 */
package com.telnetro.ecal;

import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MergedEventDaysProviderTest extends CalendarFixture {

    @Test
    public void eventDaysAndTaskDaysMergeIntoRanges() {
        // The weekly event on day 1, the one-off on day 2 and the task on day 3 make one range.
        assertEquals("[1-3, 8-8]", ranges(13));
    }

    @Test
    public void taskDueOnTheLastDayOfTheRangeIsMarked() {
        // With this preference off, only tasks due inside the requested range count towards a run.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_show_all_tasks", false).commit();
        // The range is inclusive, so the task due on day 3 still counts.
        assertEquals("[1-3]", ranges(3));
    }

    private String ranges(int lastDay) {
        // The URI ends in /firstDay/firstDay+lastDay, so ranges(3) asks for firstDay to firstDay +
        // 3.
        Uri uri = MergedEventDaysProvider.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(firstDay)).appendPath(String.valueOf(firstDay + lastDay)).build();
        List<String> ranges = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, new String[]{"startDay", "endDay"}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Each row becomes startDay - firstDay, '-', endDay - firstDay; for example, days
                // firstDay + 1 to firstDay + 3 give "1-3".
                ranges.add((cursor.getInt(0) - firstDay) + "-" + (cursor.getInt(1) - firstDay));
            }
        }
        return ranges.toString();
    }
}
