package com.telnetro.ecal.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.telnetro.ecal.R;

/**
 * The main settings list: each entry of prefs_main opens one settings screen.
 */
public final class MainPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_main);
    }
}
