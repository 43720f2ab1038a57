/*
 * Receives location fixes and starts a ReverseGeocodeTask for each one while the dialog still
 * exists. The dialog is held by a weak reference, so this listener doesn't keep it alive, and the
 * task reads the same reference when it finishes.
 */
package com.telnetro.ecal.preferences;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class LocationUpdateListener implements LocationListener {

  /**
   * Constructor.
   *
   * @param fragment the containing weather fragment
   */
  LocationUpdateListener(final WeatherLocationDialog fragment) {
    fragmentRef = new WeakReference<WeatherLocationDialog>(fragment);
  }

  final WeakReference<WeatherLocationDialog> fragmentRef;

  LocationManager locationManager;

  public final void onLocationChanged(final Location location) {
    final WeatherLocationDialog fragment = fragmentRef.get();
    if (fragment != null) {
      new ReverseGeocodeTask(this).execute(location);
    }
  }

  /**
   * Provider and status changes are ignored.
   */
  public final void onProviderDisabled(final String provider) {
  }

  public final void onProviderEnabled(final String provider) {
  }

  public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
  }
}
