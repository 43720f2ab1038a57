/*
 * Builds the test data in setUp, which JUnit runs before each test of a subclass. It first calls
 * StandIns.register(), then takes today's Julian day from the shared time provider as the origin
 * for every date. Through the application's content resolver it inserts a local calendar, two
 * events with an attendee and a reminder on the weekly one, and a task. The ids and the origin
 * stay in fields for the tests. The static helpers insert more events or forecasts without an
 * instance and turn a Julian day and hour into epoch milliseconds.
 */
package com.telnetro.ecal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;

import com.telnetro.ecal.task.TasksContract;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.WeatherContract;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The calendar data that every view reads, counted in days from today: a calendar, a weekly event
 * from day 1 (with an attendee and a reminder) and a one-off event on day 2, inserted through the
 * calendar provider stand-in, and a task due on day 3 through the app's TasksProvider.
 */
public abstract class CalendarFixture {

    /**
     * Written as the calendar row's colour in setUp and package-visible, so tests in this package
     * can compare drawn colours with it; with its top byte set, the int literal is negative in
     * Java.
     */
    static final int CALENDAR_COLOR = 0xFF3366CC;
    /** The colour of the task list that TaskDatabaseHelper creates. */
    static final int TASK_LIST_COLOR = 0xFF00BE9C;

    ContentResolver resolver;
    /**
     * Today's Julian day, read once per setUp; every fixture date is an offset from it, so a test
     * that swaps the time provider afterwards still works from this origin.
     */
    protected int firstDay;
    /**
     * Row ids parsed from the Uris that the inserts return; the attendee and reminder rows point
     * at weeklyId, and tests query or expect oneOffId.
     */
    long weeklyId;
    long oneOffId;

    @Before
    public void setUp() {
        StandIns.register();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        firstDay = TimeProviderHolder.provider.getTodayJulianDay();

        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "me@example.com");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, CALENDAR_COLOR);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        // CalendarContract only accepts a new Calendars row from a sync adapter, so the Uri
        // carries CALLER_IS_SYNCADAPTER together with the account name and type, matching the
        // values written.
        Uri calendars = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        long calendarId = ContentUris.parseId(resolver.insert(calendars, calendar));

        // The weekly event starts on day 1 at 09:00 and the one-off on day 2 at 15:00; with
        // FREQ=WEEKLY, the next standup falls on day 8.
        weeklyId = insertEvent(calendarId, "Weekly Standup", millis(firstDay + 1, 9), "FREQ=WEEKLY");
        oneOffId = insertEvent(calendarId, "Dentist", millis(firstDay + 2, 15), null);

        ContentValues attendee = new ContentValues();
        attendee.put(CalendarContract.Attendees.EVENT_ID, weeklyId);
        attendee.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "ann@example.com");
        attendee.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
        resolver.insert(CalendarContract.Attendees.CONTENT_URI, attendee);
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, weeklyId);
        reminder.put(CalendarContract.Reminders.MINUTES, 30);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);

        insertTask("Buy milk", firstDay + 3);
    }

    /**
     * Uses the tasks table's raw column names; the due time is midnight of dueDay, from
     * millis(dueDay, 0). The method is protected so subclasses can add tasks of their own.
     */
    protected void insertTask(String title, int dueDay) {
        ContentValues task = new ContentValues();
        task.put("title", title);
        task.put("task_list_id", 1);
        task.put("due_date", millis(dueDay, 0));
        resolver.insert(TasksContract.uri, task);
    }

    private long insertEvent(long calendarId, String title, long start, String rrule) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
        // CalendarContract wants DTEND on a one-off event and DURATION on a recurring one, so
        // exactly one of the two is set: an hour later (3600000 ms) or PT1H.
        if (rrule == null) {
            values.put(CalendarContract.Events.DTEND, start + 3600000L);
        } else {
            values.put(CalendarContract.Events.RRULE, rrule);
            values.put(CalendarContract.Events.DURATION, "PT1H");
        }
        return ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, values));
    }

    /** A one-off event of the calendar; an all-day one is in UTC, as the editor writes it. */
    public static long insertEvent(long calendarId, String title, long start, long end, boolean allDay) {
        // Fetches its own resolver instead of using the field, so static callers without a fixture
        // instance can use it.
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, allDay ? Time.TIMEZONE_UTC : Time.getCurrentTimezone());
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CalendarContract.Events.CONTENT_URI, values));
    }

    /** The weather server's forecast of the day, 12 to 21 °C and sunny, for the place 638242. */
    public static void insertForecast(int julianDay) {
        // Every call writes the same place, range and unit for the given day, so a test can insert
        // several days and expect the same figures on each.
        ContentValues forecast = new ContentValues();
        forecast.put("forecastDay", julianDay);
        forecast.put("locationWoeId", "638242");
        forecast.put("tempLow", 12);
        forecast.put("tempHigh", 21);
        forecast.put("lastUpdate", 1L);
        forecast.put("conditionCode", 32);
        forecast.put("unit", "c");
        RuntimeEnvironment.getApplication().getContentResolver().insert(WeatherContract.WEATHER_URI, forecast);
    }

    /**
     * setJulianDay leaves the time at midnight, so only the hour changes; normalize(true) ignores
     * DST and returns epoch milliseconds in the current zone. For example, millis(d, 15) is 15:00
     * local on day d.
     */
    public static long millis(int julianDay, int hour) {
        Time time = new Time();
        time.setJulianDay(julianDay);
        time.hour = hour;
        return time.normalize(true);
    }
}
