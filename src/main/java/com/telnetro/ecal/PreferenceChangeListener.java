/*
 * Reacts to shared-preference changes for EcalActivity, but only for the floating add button key.
 * It re-reads that setting from AppPreferences into showAddButton and then has the activity update
 * the button.
 */
package com.telnetro.ecal;

import android.content.SharedPreferences;

import com.telnetro.ecal.util.icons.AppPreferences;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final EcalActivity activity;

    PreferenceChangeListener(final EcalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Putting the constant first also handles a null key, which is ignored.
        if ("pref_enable_floating_add_button".equals(key)) {
            activity.showAddButton = AppPreferences.getInstance(activity).isFloatingAddButtonEnabled();
            activity.updateAddButton();
        }
    }
}
