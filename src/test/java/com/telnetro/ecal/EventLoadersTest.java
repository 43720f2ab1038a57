/*
 * Runs EventListLoader and EventLoader on the test thread against the data that CalendarFixture
 * inserts. It checks the order, times and colours of the loaded items, the effect of the two
 * filter preferences, and the attendees and reminders of one instance. Each loader's
 * loadInBackground is called directly, without a LoaderManager.
 */
package com.telnetro.ecal;

import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventLoadersTest extends CalendarFixture {

    @Test
    public void listLoaderReturnsTwoWeeksOfEventsAndTasks() {
        // A null query leaves the list unfiltered.
        List<EventInfo> items = load(null);

        // The range is fourteen days from firstDay, so the weekly event appears on days 1 and 8
        // only. The one-off event and the task fall between them.
        assertEquals("[Weekly Standup, Dentist, Buy milk, Weekly Standup]", titles(items));
        EventInfo weekly = items.get(0);
        assertEquals(weeklyId, weekly.getId());
        assertEquals(millis(firstDay + 1, 9), weekly.getStartMillis());
        assertEquals(millis(firstDay + 1, 10), weekly.getEndMillis());
        assertEquals(CALENDAR_COLOR, weekly.getColor());
        assertEquals(millis(firstDay + 8, 9), items.get(3).getStartMillis());
        EventInfo task = items.get(2);
        // A task is returned as an all-day item, so its start is midnight of its due day, firstDay
        // + 3 at hour 0.
        assertEquals(true, task.isAllDay());
        assertEquals(firstDay + 3, task.getStartDay());
        assertEquals(millis(firstDay + 3, 0), task.getStartMillis());
        assertEquals(TASK_LIST_COLOR, task.getColor());
    }

    @Test
    public void filterPreferencesHideDeclinedEventsAndTasksOutsideTheRange() {
        ContentValues declined = new ContentValues();
        declined.put(CalendarContract.Attendees.EVENT_ID, oneOffId);
        declined.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "me@example.com");
        declined.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED);
        resolver.insert(CalendarContract.Attendees.CONTENT_URI, declined);
        insertTask("File taxes", firstDay + 40);
        insertTask("Pay rent", firstDay + 13); // the range's last day
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_show_declined_events", false).putBoolean("pref_show_all_tasks", false).commit();

        // With both preferences off, the declined one-off event is dropped, and the task due on
        // day 40 falls outside the range. The task due on day 13 stays because the range's last
        // day is inclusive.
        assertEquals("[Weekly Standup, Buy milk, Weekly Standup, Pay rent]", titles(load(null)));
    }

    @Test
    public void eventLoaderReturnsTheInstanceWithAttendeesAndReminders() {
        long start = millis(firstDay + 8, 9);
        // The arguments are the event id, 0, and the begin and end of one instance. The one-hour
        // window from day 8 at 9:00 selects the second occurrence, which is why startDay is
        // firstDay + 8.
        EditableCalendarEvent event = (EditableCalendarEvent) new EventLoader(
                RuntimeEnvironment.getApplication(), weeklyId, 0, start, start + 3600000L).loadInBackground();

        assertEquals("Weekly Standup", event.title);
        assertEquals(start, event.dtStart);
        assertEquals(firstDay + 8, event.startDay);
        assertEquals(1, event.attendees.size());
        assertEquals("ann@example.com", event.attendees.get(0).email);
        assertEquals(1, event.reminders.size());
        assertEquals(30, event.reminders.get(0).minutes);
    }

    /** Two weeks from today, as the list view asks for them. */
    private List<EventInfo> load(String query) {
        // The second number is the offset of the last day, so the range runs from firstDay to
        // firstDay + 13, fourteen days in all.
        EventListLoader loader = new EventListLoader(RuntimeEnvironment.getApplication(),
                EventListLoader.buildArgs(firstDay, 13, query));
        return (List<EventInfo>) loader.loadInBackground();
    }

    private static String titles(List<EventInfo> items) {
        List<String> titles = new ArrayList<>();
        for (EventInfo item : items) {
            titles.add(item.getEventTitle());
        }
        return titles.toString();
    }
}
