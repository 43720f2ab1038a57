/*
 * Listener that EventListLoader creates in onStartLoading. It calls the loader's onContentChanged
 * when either preference read by loadInBackground changes, so a started loader reloads and a
 * stopped one reloads on its next start.
 */
package com.telnetro.ecal;

import android.content.SharedPreferences;

final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final EventListLoader loader;

    PrefChangeListener(EventListLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if("pref_show_declined_events".equals(key) || "pref_show_all_tasks".equals(key)) {
            loader.onContentChanged();
        }
    }
}
