package com.telnetro.ecal;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.telnetro.ecal.alerts.AlertTypes;
import com.telnetro.ecal.preferences.NotificationPreferencesActivity;
import com.telnetro.ecal.util.SystemTimeProvider;
import com.telnetro.ecal.util.TestClock;
import com.telnetro.ecal.util.TimeProviderHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The all-day and birthday alerts: the notification settings schedule them through
 * NotificationsService, and a fired alarm notifies that day's all-day events or birthdays.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends CalendarFixture {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final TestClock clock = new TestClock();

    @Before
    public void setClock() {
        // noon, so that today's alarm hours have passed whenever the test runs
        clock.now = millis(firstDay, 12);
        TimeProviderHolder.provider = clock;
    }

    @After
    public void resetClock() {
        TimeProviderHolder.provider = new SystemTimeProvider();
    }

    @Test
    public void alertsAtTheChosenHoursNameTheDaysAllDayEventsOrBirthdays() {
        insertAllDay("Holiday", firstDay + 1, null);
        insertAllDay("Ann", firstDay + 2, "[!Event tag: 1!]\n");
        NotificationPreferencesActivity settings = Robolectric.setupActivity(NotificationPreferencesActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container);

        // The all-day events of tomorrow at 9, the timed ones left out.
        choose(fragment, "preference_alerts_allday", "9");
        Notification allDay = fire(millis(firstDay + 1, 9), AlertTypes.ALL_DAY);
        assertEquals("Holiday", allDay.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(allDay.contentIntent).getSavedIntent();
        assertEquals("com.telnetro.ecal.EcalActivity", open.getComponent().getClassName());
        assertEquals("content://com.android.calendar/time/" + millis(firstDay + 1, 0), open.getData().toString());

        // Birthdays the evening before: tomorrow at 21 those of the day after, its one-off left out.
        choose(fragment, "preference_alerts_birthdays", "-3");
        Notification birthdays = fire(millis(firstDay + 1, 21), AlertTypes.BIRTHDAY);
        assertEquals("Ann", birthdays.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        choose(fragment, "preference_alerts_allday", "-9999");
        choose(fragment, "preference_alerts_birthdays", "-9999");
        assertEquals(0, alarms.getScheduledAlarms().size());

        // The main screen starts the service on each resume: within two days of the last run it
        // changes nothing, later it schedules the coming days again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preference_alerts_allday", "9").commit();
        Intent resumed = IntentFactoryHolder.getFactory().getNotificationsIntent(app);
        Robolectric.buildService(NotificationsService.class, resumed).create().startCommand(0, 1);
        assertEquals(0, alarms.getScheduledAlarms().size());
        clock.now += 2 * 86400000L;
        Robolectric.buildService(NotificationsService.class, resumed).create().startCommand(0, 1);
        assertEquals(13, alarms.getScheduledAlarms().size());
    }

    /** Picks the value in the settings, then runs the service that the change started. */
    private void choose(PreferenceFragment fragment, String key, String value) {
        ((ListPreference) fragment.findPreference(key)).setValue(value);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationsService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("com.telnetro.ecal.NOTIFICATIONS_FORCED_UPDATE", false));
        Robolectric.buildService(NotificationsService.class, started).create().startCommand(0, 1);
    }

    /** Fires the one alarm of that time, at that time, and returns the notification of the type. */
    private Notification fire(long millis, int type) {
        ShadowAlarmManager.ScheduledAlarm fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime == millis) {
                assertNull(fired);
                fired = alarm;
            }
        }
        clock.now = millis;
        alarms.fireAlarm(fired);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(type);
    }

    /** An all-day event, in UTC as the provider keeps them. */
    private void insertAllDay(String title, int day, String description) {
        long start = (day - 2440588) * 86400000L;
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 86400000L);
        values.put(CalendarContract.Events.ALL_DAY, 1);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        resolver.insert(CalendarContract.Events.CONTENT_URI, values);
    }
}
