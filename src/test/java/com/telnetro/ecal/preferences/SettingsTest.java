/*
 * Covers the settings screens. Tests check the order of the main list's targets and how day and
 * week choices reach the month and week views. They also check that recreating a settings activity
 * keeps a single PreferenceFragment, and that default-value, interface and notification choices
 * reach AppPreferences or restart notifications. Each test drives real preference objects in the
 * fragment found by the fragment helper, and idles the main looper where changes are posted.
 */
package com.telnetro.ecal.preferences;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.widget.ListView;
import android.widget.Spinner;

import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.NotificationsService;
import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.monthview.MonthView;
import com.telnetro.ecal.util.OnboardingChecker;
import com.telnetro.ecal.util.icons.AppPreferences;
import com.telnetro.ecal.weekview.WeekView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.register();
        // AppPreferences keeps the first Application that it is given; each test has a new one.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        // The field is private, so it must be made accessible first; being static, it is set with
        // a null target.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void mainListOpensEachScreen() {
        EcalSettingsActivity activity = Robolectric.setupActivity(EcalSettingsActivity.class);
        ListView list = activity.findViewById(android.R.id.list);
        List<String> opened = new ArrayList<>();
        // Each click starts one activity, collected in order, and the list must have exactly the
        // eight entries asserted.
        for (int i = 0; i < list.getCount(); i++) {
            list.performItemClick(null, i, i);
            opened.add(shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".preferences.UserInterfacePreferencesActivity",
                ".preferences.DayWeekPreferenceActivity", ".preferences.DefaultValuesPreferenceActivity",
                ".preferences.NotificationPreferencesActivity", ".preferences.WeatherActivity",
                ".preferences.WidgetColorsActivity", ".preferences.AboutPreferenceActivity",
                ".preferences.FeedbackActivity"), opened);
    }

    @Test
    public void dayAndWeekChoicesChangeTheMonthAndWeekViews() {
        OnboardingChecker.needsOnboarding(RuntimeEnvironment.getApplication());
        EcalActivity main = Robolectric.buildActivity(EcalActivity.class).setup().get();
        // Lets the main screen's month fragment settle before the settings change.
        shadowOf(Looper.getMainLooper()).idle();
        DayWeekPreferenceActivity dayWeek = Robolectric.setupActivity(DayWeekPreferenceActivity.class);
        ListPreference weekStart = (ListPreference) fragment(dayWeek).findPreference("settings_calendar_week_starts_at");
        // The entry value at index 2 is the one whose summary reads Monday.
        weekStart.setValue(weekStart.getEntryValues()[2].toString());
        assertEquals("Monday", weekStart.getSummary());
        ((ListPreference) fragment(dayWeek).findPreference("settings_dayweek_day_starts_at")).setValue("10");
        // Idling runs the listeners for both changes before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        MonthView month = ReflectionHelpers.getField(main.getFragmentManager().findFragmentById(R.id.fragment_container), "monthView");
        // The grid's first Julian day must now fall on a Monday.
        assertEquals(Time.MONDAY, weekDay(month.getJulianStartDay()));
        ((Spinner) main.findViewById(R.id.toolbar_spinner)).setSelection(2);
        // Spinner position 2 switches the main screen to the week view.
        shadowOf(Looper.getMainLooper()).idle();
        WeekView week = main.findViewById(R.id.weekview);
        assertEquals(Time.MONDAY, weekDay(week.getStartJulianDay()));
        // The day-starts-at value 10 reaches the week view's private workdayStartHour.
        assertEquals(10, (int) ReflectionHelpers.getField(week, "workdayStartHour"));
    }

    @Test
    public void aRotatedScreenKeepsOneFragment() {
        ActivityController<DayWeekPreferenceActivity> controller = Robolectric.buildActivity(DayWeekPreferenceActivity.class).setup();
        // recreate tears the activity down and rebuilds it, as a rotation does; only one
        // PreferenceFragment may remain, not a new one added on top of the restored one.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PreferenceFragment).count());
    }

    /**
     * Returns the day of the week, with Time.SUNDAY as 0, of a Julian day in the local zone.
     */
    private static int weekDay(int julianDay) {
        Time time = new Time();
        time.setJulianDay(julianDay);
        return time.weekDay;
    }

    @Test
    public void choicesReachTheAppPreferences() {
        ContentValues values = new ContentValues();
        values.put("account_name", "ann@mail.example");
        values.put("calendar_displayName", "Work");
        // A syncing calendar, which the defaults screen lists as its only choice, Work.
        values.put("sync_events", 1);
        values.put("allowedAvailability", "");
        long work = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, values));
        DefaultValuesPreferenceActivity defaults = Robolectric.setupActivity(DefaultValuesPreferenceActivity.class);
        ((ListPreference) fragment(defaults).findPreference("settings:newevents:newevent:defaultduration")).setValue("30");
        ListPreference calendar = (ListPreference) fragment(defaults).findPreference("settings:newevents:newevent:defaultcalendar");
        assertEquals(Arrays.asList("Work"), Arrays.asList(calendar.getEntries()));
        // The entry value picked here becomes the default calendar, read back below as the id that
        // insert returned.
        calendar.setValue(calendar.getEntryValues()[0].toString());

        UserInterfacePreferencesActivity ui = Robolectric.setupActivity(UserInterfacePreferencesActivity.class);
        ((CheckBoxPreference) fragment(ui).findPreference("pref_enable_floating_add_button")).setChecked(false);

        AppPreferences prefs = AppPreferences.getInstance(ui);
        assertEquals(false, prefs.isFloatingAddButtonEnabled());
        assertEquals(30, prefs.getDefaultDuration());
        // No reminder was set, so 15 is the default reminder.
        assertEquals(15, prefs.getDefaultReminder());
        assertEquals(work, prefs.getDefaultCalendarId());

        // a new time of the all-day alerts sets them again at once
        NotificationPreferencesActivity notifications = Robolectric.setupActivity(NotificationPreferencesActivity.class);
        ListPreference allDay = (ListPreference) fragment(notifications).findPreference("preference_alerts_allday");
        // Changing the all-day alert time starts NotificationsService with the forced-update extra
        // set to true.
        allDay.setValue(allDay.getEntryValues()[1].toString());
        Intent started = shadowOf(notifications).getNextStartedService();
        assertEquals(NotificationsService.class.getName(), started.getComponent().getClassName());
        assertEquals(true, started.getBooleanExtra("com.telnetro.ecal.NOTIFICATIONS_FORCED_UPDATE", false));
    }

    /**
     * Returns the PreferenceFragment that each settings activity places in fragment_container.
     */
    private static PreferenceFragment fragment(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
