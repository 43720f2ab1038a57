/*
 * Walks a preference tree and sets each list preference's summary to the label of its selected
 * entry. Categories are descended into recursively, and the SharedPreferences argument is only
 * passed along.
 */
package com.telnetro.ecal.util;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

public final class PreferenceSummaries {
    public static void updateListSummary(Preference pref) {
        // Null and non-list preferences are ignored. With no entry selected, the summary becomes
        // null.
        if (pref != null && pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference)pref;
            CharSequence entry = listPref.getEntry();
            listPref.setSummary(entry);
        }
    }

    public static void updateSummaries(SharedPreferences prefs, Preference root) {
        // Only PreferenceCategory roots are walked. Any other group is handed to
        // updateListSummary, which ignores it.
        if (root instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory)root;

            for (int i = 0; i < category.getPreferenceCount(); ++i) {
                Preference child = category.getPreference(i);
                updateSummaries(prefs, child);
            }
        } else {
            updateListSummary(root);
        }
    }
}
