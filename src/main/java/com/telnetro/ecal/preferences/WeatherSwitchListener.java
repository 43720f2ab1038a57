/*
 * Stores the weather switch state and enables or disables the fragment's location and unit labels
 * to match.
 */
package com.telnetro.ecal.preferences;

import android.widget.CompoundButton;

final class WeatherSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final WeatherSettingsFragment fragment;

	WeatherSwitchListener(WeatherSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean storedPref = fragment.preferences.getBoolean("pref_weather_enabled", true);

		// Writes only on a real change; the default true matches the one the fragment reads.
		if (storedPref != isChecked) {
			fragment.preferences.edit().putBoolean("pref_weather_enabled", isChecked).apply();
		}

		fragment.setControlsEnabled(isChecked);
	}
}
