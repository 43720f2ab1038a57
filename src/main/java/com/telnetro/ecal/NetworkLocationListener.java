/*
 * Reacts to a location fix by handing it to a LocationWeatherTask for the service; the other
 * provider callbacks do nothing.
 */
package com.telnetro.ecal;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Waits for the first network location fix, then loads the forecast of the places there for the
 * service.
 */
final class NetworkLocationListener implements LocationListener {
    final WeatherLoadingService service;
    private final LocationManager locationManager;

    NetworkLocationListener(final WeatherLoadingService service, final LocationManager locationManager) {
        this.service = service;
        this.locationManager = locationManager;
    }

    @Override
    public final void onLocationChanged(final Location location) {
        // Unregistering before the task starts means only the first fix starts a load. Without it,
        // each later fix would start another task.
        locationManager.removeUpdates(this);
        new LocationWeatherTask(this, location).execute();
    }

    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(final String provider) {
    }

    @Override
    public final void onProviderDisabled(final String provider) {
    }
}
