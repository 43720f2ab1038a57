/*
 * Builds an about screen by loading the preference layout from XML and then filling in the
 * summaries of its version and device-info entries. The version summary comes from this app's
 * package info, formatted into the app_name_version string. The other three summaries show the
 * device model, the default time zone name and the default locale's language.
 */
package com.telnetro.ecal.preferences;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.telnetro.ecal.R;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Preference fragment that displays the app version and device details.
 * 
 * 
 */
public final class AboutPreferenceFragment extends PreferenceFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource.
        addPreferencesFromResource(R.xml.prefs_about);

        // The keys looked up below are defined in prefs_about, so these lookups must stay after
        // addPreferencesFromResource.
        Resources resources = getResources();
        Preference version = getPreferenceManager().findPreference("settings:pref:version");

        Activity activity = getActivity();
        PackageInfo packageInfo;
        try {
            String packageName = activity.getPackageName();
            // Flag 0 asks for the basic package info only, which is enough to read versionName.
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            // The package name is the running app's own, so it is always installed; the checked
            // exception is rethrown unchecked rather than handled.
            throw new RuntimeException("Impossible exception", ex);
        }

        String versionString = resources.getString(R.string.app_name_version, packageInfo.versionName);
        version.setSummary(versionString);
        getPreferenceManager().findPreference("settings:pref:version:device").setSummary(Build.MODEL);
        // getDisplayName() gives the long standard-time name in the default locale, even while
        // daylight saving time is in effect.
        getPreferenceManager().findPreference("settings:pref:version:timezone").setSummary(TimeZone.getDefault().getDisplayName());
        getPreferenceManager().findPreference("settings:pref:version:devicelanguage").setSummary(Locale.getDefault().getDisplayLanguage());
    }
}
