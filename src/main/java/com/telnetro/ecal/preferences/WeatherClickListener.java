package com.telnetro.ecal.preferences;

import android.view.View;

/** Click listener that forces a weather update in the {@link WeatherSettingsFragment}. */
final class WeatherClickListener implements View.OnClickListener {

    /** The fragment to forward update calls to. */
    final WeatherSettingsFragment fragment;

    /**
     * Creates an OnClickListener that can call {@link WeatherSettingsFragment#forceWeatherUpdate()}.
     * 
     * @param weatherSettingsFragment
     *            The fragment related to this object.
     */
    WeatherClickListener(WeatherSettingsFragment weatherSettingsFragment) {
        fragment = weatherSettingsFragment;
    }

    /**
     * Calls the fragment's {@link WeatherSettingsFragment#forceWeatherUpdate()} method.
     * 
     */
    @Override
    public final void onClick(View view) {
        // Each click starts a new weather update. Repeated clicks are not merged here.
        fragment.forceWeatherUpdate();
    }
}
