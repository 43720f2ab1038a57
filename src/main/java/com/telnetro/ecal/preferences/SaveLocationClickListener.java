/*
 * Saves the location the dialog currently shows: copies its country, woeid and town into a new
 * WeatherLocation, passes it to the dialog's selector and closes the dialog.
 */
package com.telnetro.ecal.preferences;

import android.view.View;

import com.telnetro.ecal.weather.api.WeatherLocation;

final class SaveLocationClickListener implements View.OnClickListener {
  SaveLocationClickListener(final WeatherLocationDialog fragment) {
    this.fragment = fragment;
  }

  final WeatherLocationDialog fragment;

  @Override
  public final void onClick(final View view) {
    final WeatherLocationDialog dialog = fragment;
    // Any null dialog field is copied as null.
    final WeatherLocation weatherLocation = new WeatherLocation();
    weatherLocation.country = dialog.country;
    weatherLocation.woeid = dialog.woeid;
    weatherLocation.town = dialog.town;
    WeatherLocationSelector.onLocationChosen(dialog.selector, weatherLocation);
    dialog.dismiss();
  }
}
