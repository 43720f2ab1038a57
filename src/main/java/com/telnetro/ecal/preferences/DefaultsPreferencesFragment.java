package com.telnetro.ecal.preferences;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.icons.CalendarRepository;

import java.util.List;

/**
 * The defaults of new events: calendar, duration, reminders and footer. The calendar list offers
 * the calendars that new events can be written to.
 */
public final class DefaultsPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_defaults);

        List<ApiCacheEntry> calendars = CalendarRepository.getWritableCalendars(getActivity());
        String[] names = new String[calendars.size()];
        String[] ids = new String[calendars.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = calendars.get(i).name;
            ids[i] = String.valueOf(calendars.get(i).id);
        }
        ListPreference calendar = (ListPreference) findPreference("settings:newevents:newevent:defaultcalendar");
        calendar.setEntries(names);
        calendar.setEntryValues(ids);
    }
}
