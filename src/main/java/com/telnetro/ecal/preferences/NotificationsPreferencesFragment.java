/*
 * Shows the notification settings and, while the fragment exists, listens to the shared
 * preferences so that a change of either alert time starts NotificationsService with the
 * forced-update extra set.
 */
package com.telnetro.ecal.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.telnetro.ecal.NotificationsService;
import com.telnetro.ecal.R;

/**
 * When the all-day and the birthday alerts come; a change schedules them again at once.
 */
public final class NotificationsPreferencesFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_notifications);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the preferences would keep calling a
        // destroyed fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Other keys are ignored; only these two alert settings restart the service.
        if ("preference_alerts_allday".equals(key) || "preference_alerts_birthdays".equals(key)) {
            final Intent intent = new Intent(getActivity(), NotificationsService.class);
            intent.putExtra("com.telnetro.ecal.NOTIFICATIONS_FORCED_UPDATE", true);
            getActivity().startService(intent);
        }
    }
}
