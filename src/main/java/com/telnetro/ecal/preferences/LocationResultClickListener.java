/*
 * Passes the tapped row's item to the dialog's selector and closes the dialog; the cast needs
 * every adapter item to be a WeatherLocation or null.
 */
package com.telnetro.ecal.preferences;

import android.view.View;
import android.widget.AdapterView;

import com.telnetro.ecal.weather.api.WeatherLocation;

final class LocationResultClickListener implements AdapterView.OnItemClickListener {
  LocationResultClickListener(final WeatherLocationDialog fragment) {
    this.fragment = fragment;
  }

  final WeatherLocationDialog fragment;

  @Override
  public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    final WeatherLocation wl = (WeatherLocation) fragment.adapter.getItem(position);
    WeatherLocationSelector.onLocationChosen(fragment.selector, wl);
    fragment.dismiss();
  }
}
