package com.telnetro.ecal.preferences;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        StandIns.register();
    }

    @Test
    public void mainListOpensEachScreen() {
        EcalSettingsActivity activity = Robolectric.setupActivity(EcalSettingsActivity.class);
        ListView list = activity.findViewById(android.R.id.list);
        List<String> opened = new ArrayList<>();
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
    public void dayAndWeekChoicesAreStored() {
        DayWeekPreferenceActivity activity = Robolectric.setupActivity(DayWeekPreferenceActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        ListPreference weekStart = (ListPreference) fragment.findPreference("settings_calendar_week_starts_at");
        weekStart.setValue(weekStart.getEntryValues()[2].toString());
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Monday", weekStart.getSummary());
        assertEquals("2", prefs.getString("settings_calendar_week_starts_at", null));
        assertEquals("8", prefs.getString("settings_dayweek_day_starts_at", null));
    }
}
