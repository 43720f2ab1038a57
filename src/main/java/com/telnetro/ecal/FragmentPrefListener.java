/*
 * Turns preference changes into AbstractCalendarFragment hooks for the day-start, day-end and
 * week-start keys. The fragment registers it in onAttach and removes it in onDetach.
 */
package com.telnetro.ecal;

import android.content.SharedPreferences;

final class FragmentPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final AbstractCalendarFragment fragment;

    FragmentPrefListener(AbstractCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any other key, including the loader's display preferences, is ignored here.
        switch(key) {
            default:
                break;
            case "settings_dayweek_day_starts_at":
                fragment.onDayStartsChanged();
                break;
            case "settings_dayweek_day_ends_at":
                fragment.onDayEndsChanged();
                break;
            case "settings_calendar_week_starts_at":
                fragment.onWeekStartsChanged();
                break;
        }
    }
}
