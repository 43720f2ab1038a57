package com.telnetro.ecal.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.telnetro.ecal.R;

/**
 * The day and week settings: the first day of the week and the hours of the day.
 */
public final class DayWeekPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_dayweek);
    }
}
