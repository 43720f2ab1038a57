package com.telnetro.ecal.preferences;

import com.telnetro.ecal.weather.api.WeatherLocation;

/**
 * Hands the place chosen in the {@link WeatherLocationDialog} to the settings screen that opened
 * it; null means automatic.
 */
final class WeatherLocationSelector {

    private WeatherLocationSelector() {
    }

    static void onLocationChosen(final WeatherSettingsFragment selector, final WeatherLocation location) {
        selector.setLocation(location);
    }
}
