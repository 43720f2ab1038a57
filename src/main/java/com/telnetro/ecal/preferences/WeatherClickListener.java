package com.telnetro.ecal.preferences;

import android.view.View;

/** Click listener that opens the unit dialog of the {@link WeatherSettingsFragment}. */
final class WeatherClickListener implements View.OnClickListener {

    /** The fragment to forward update calls to. */
    final WeatherSettingsFragment fragment;

    /**
     * Creates an OnClickListener that can call {@link WeatherSettingsFragment#showUnitDialog()}.
     * 
     * @param weatherSettingsFragment
     *            The fragment related to this object.
     */
    WeatherClickListener(WeatherSettingsFragment weatherSettingsFragment) {
        fragment = weatherSettingsFragment;
    }

    /**
     * Calls the fragment's {@link WeatherSettingsFragment#showUnitDialog()} method.
     * 
     */
    @Override
    public final void onClick(View view) {
        fragment.showUnitDialog();
    }
}
