/*
 * Turns a device location into a place in the background. doInBackground asks WeatherService to
 * reverse-geocode the first location. onPostExecute, on the main thread, then hands the first
 * woeid, the country and the town to the dialog, or three nulls when the lookup failed or found
 * nothing.
 */
package com.telnetro.ecal.preferences;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.telnetro.ecal.weather.api.LocationInfo;
import com.telnetro.ecal.weather.api.WeatherException;
import com.telnetro.ecal.weather.api.WeatherService;

import java.util.List;

final class ReverseGeocodeTask extends AsyncTask<Location, Void, LocationInfo> {

  ReverseGeocodeTask(final LocationUpdateListener listener) {
    super();
    this.listener = listener;
  }

  final LocationUpdateListener listener;

  @Override
  protected final LocationInfo doInBackground(final Location... params) {
    return lookupLocation(params);
  }

  @Override
  protected final void onPostExecute(final LocationInfo locationInfo) {
    // The dialog may have been collected while the lookup ran; in that case the result is dropped.
    final WeatherLocationDialog fragment = listener.fragmentRef.get();
    if (fragment != null) {
      if (locationInfo == null) {
        // lookup failed
        fragment.updateLocation(null, null, null);
        return;
      }
      final List<String> woeids = locationInfo.woeids;
      final String town = locationInfo.town;
      final String country = locationInfo.country;
      Log.i("WeatherFragment", "town: " + town + " country: " + country + " woeids: " + woeids);
      // A missing town counts as no data even when woeids exist; for example, 2 woeids with a null
      // town still clear the location.
      if (woeids.isEmpty() || town == null) {
        // error or no data
        fragment.updateLocation(null, null, null);
      } else {
        // first match woied is used
        fragment.updateLocation(woeids.get(0), country, town);
      }
    }
  }

  /**
   * @param locations geo locations to lookup
   * @return location info for the first location, or null on error
   */
  private static LocationInfo lookupLocation(final Location... locations) {
    // Only locations[0] is looked up; LocationUpdateListener passes exactly one location to
    // execute.
    final Location location = locations[0];
    LocationInfo locationInfo = null;
    try {
      locationInfo = WeatherService.reverseGeocode(location);
    } catch (WeatherException e) {
      Log.w("WeakLocationLoader", "Error getting locationInfo", e);
    }
    return locationInfo;
  }
}
