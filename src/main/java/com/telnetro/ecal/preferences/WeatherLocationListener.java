/*
 * Opens a WeatherLocationDialog when the location label is clicked, handing it the settings
 * fragment and a tag that the fragment looks for later.
 */
package com.telnetro.ecal.preferences;

import android.view.View;

final class WeatherLocationListener implements View.OnClickListener {
	final WeatherSettingsFragment fragment;

	WeatherLocationListener(WeatherSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		WeatherLocationDialog dialog = new WeatherLocationDialog();
		dialog.setFragment(fragment);
		dialog.show(fragment.getFragmentManager(), "weather_dialog");
	}
}
