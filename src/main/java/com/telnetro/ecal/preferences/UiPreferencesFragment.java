package com.telnetro.ecal.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.telnetro.ecal.R;

/**
 * The user interface settings: the add button, the event popup, declined events and tasks.
 */
public final class UiPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_ui);
    }
}
