/*
 * Restores the last saved weather location from the default shared preferences into the dialog's
 * town, woeid and country fields, then shows it through updateLocation.
 */
package com.telnetro.ecal.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class LoadSavedLocationTask implements Runnable {
  LoadSavedLocationTask(final WeatherLocationDialog fragment) {
    this.fragment = fragment;
  }

  final WeatherLocationDialog fragment;

  @Override
  public final void run() {
    final Activity activity = fragment.getActivity();
    // Skipped when the fragment has no activity; a missing key leaves that field null.
    if (activity != null) {
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
      fragment.town = prefs.getString("last_location_update_town", null);
      fragment.woeid = prefs.getString("last_location_update_woeid", null);
      fragment.country = prefs.getString("last_location_update_country", null);
      fragment.updateLocation(fragment.country, fragment.town);
    }
  }
}
