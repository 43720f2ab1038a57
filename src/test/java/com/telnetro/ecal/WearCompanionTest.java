/*
 * Runs both sides over the sample calendar of CalendarFixture, whose resolver, oneOffId, firstDay,
 * millis and CALENDAR_COLOR the assertions use. The first test drives the watch's pager and waits
 * with settle, because the answers come back from other threads. The second calls
 * WearEventLoader.loadEvents directly and checks the DataMap it fills, keyed "0" to "4".
 */
package com.telnetro.ecal;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.wearable.view.GridViewPager;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.telnetro.ecal.eventdetails.EventDetailActivity;
import com.telnetro.ecal.wearable.WearEventLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wear companion in one process: the watch's MainActivity asks the phone's WearService for the
 * next events over the data-layer stand-in, shows them, and a tap opens the event on the phone; a
 * calendar change reaches the watch through WearBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WearCompanionTest extends CalendarFixture {

    /** Idles the main thread while the data layer's threads work, until done or five seconds pass. */
    static void settle(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 10 ms: on timeout it returns without error, and the assertion that
        // follows reports the failure.
        for (int i = 0; i < 500 && !done.call(); i++) {
            // Runs what the other threads have posted to the main looper, without moving the
            // clock.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String title(View page) {
        // Reads the event_title view of one pager page.
        return ((TextView) page.findViewById(R.id.event_title)).getText().toString();
    }

    @Test
    public void watchShowsTheNextEventsAndOpensOneOnThePhone() throws Exception {
        // setup creates, starts and resumes the activity, which sends the request.
        final MainActivity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridViewPager pager = watch.findViewById(R.id.pager);
        // Waits until the first page appears.
        settle(() -> pager.getChildCount() > 0);
        // The weekly event's next two instances and the one-off, in start order, within 14 days.
        assertEquals(3, pager.getChildCount());
        assertEquals("Weekly Standup", title(pager.getChildAt(0)));
        assertEquals("Dentist", title(pager.getChildAt(1)));
        // The empty view stays hidden while there are pages.
        assertEquals(View.GONE, watch.findViewById(R.id.empty_view).getVisibility());

        // Each minute the pages are made again, with their relative times.
        View first = pager.getChildAt(0);
        // The time-tick broadcast, which idling on the next line delivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // A different view object proves that the page was rebuilt rather than updated.
        assertNotSame(first, pager.getChildAt(0));

        // The second page is the Dentist one-off.
        pager.getChildAt(1).performClick();
        // peek leaves the intent queued, so that getNextStartedActivity below can take it.
        settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), details.getComponent().getClassName());
        // The phone opens the event by its content URI, built from the one-off's id.
        assertEquals(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, oneOffId), details.getData());
        // The instance's begin and end: day firstDay + 2, from 15 to 16.
        assertEquals(millis(firstDay + 2, 15), details.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis(firstDay + 2, 16), details.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // The calendar empties; the provider's change broadcast makes the phone sync the watch again.
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        // Moves the clock a second, so that work posted with a delay after the change can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle(() -> pager.getChildCount() == 0);
        // With no events left, the empty view shows.
        assertEquals(View.VISIBLE, watch.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void loaderSendsTheFirstFiveTimedEventsShorterThanADay() {
        long calendarId;
        // The fixture's calendar is the first row in Calendars.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[] {"_id"}, null, null, null)) {
            cursor.moveToFirst();
            calendarId = cursor.getLong(0);
        }
        long now = System.currentTimeMillis();
        // 1 h from now, 30 min long: the earliest, so key "0".
        insert(calendarId, "Soon", now + 3600000L, 1800000L, 0);
        // Starts at 1.5 h but lasts 25 h, more than a day, so it is not among the titles expected.
        insert(calendarId, "Long", now + 5400000L, 25 * 3600000L, 0);
        insert(calendarId, "Next", now + 7200000L, 1800000L, 0);
        insert(calendarId, "Third", now + 10800000L, 1800000L, 0);
        // An all-day event from midnight UTC today (now - now % 86400000 rounds down to the day),
        // also not expected.
        insert(calendarId, "Holiday", now - now % 86400000L, 86400000L, 1);

        DataMap request = new DataMap();
        WearEventLoader.loadEvents(RuntimeEnvironment.getApplication(), request);
        // Exactly five keys, though seven or more events exist.
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "2", "3", "4")), request.keySet());
        String[] titles = {"Soon", "Next", "Third", "Weekly Standup", "Dentist"};
        for (int i = 0; i < titles.length; i++) {
            DataMap event = request.get(String.valueOf(i));
            assertEquals(titles[i], event.getString("title"));
        }
        // Key "3" is Weekly Standup, whose colour is the calendar's.
        assertEquals(CALENDAR_COLOR, ((DataMap) request.get("3")).getInt("eventColor"));
    }

    private void insert(long calendarId, String title, long start, long length, int allDay) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + length);
        values.put(CalendarContract.Events.ALL_DAY, allDay);
        // All-day events are kept in UTC, as the calendar provider requires; timed ones use the
        // device's zone.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, allDay == 1 ? "UTC" : Time.getCurrentTimezone());
        resolver.insert(CalendarContract.Events.CONTENT_URI, values);
    }
}
