/*
 * Shows and edits the weather settings kept in the default shared preferences: an enabled switch,
 * a location label and a unit label. onCreate loads the preferences before onViewCreated reads
 * them to fill the views and attach listeners that hold this fragment. setUnit and setLocation
 * store a new value, update the label and start WeatherLoadingService with a force-update extra.
 * setControlsEnabled greys out the two labels while weather is off.
 */
package com.telnetro.ecal.preferences;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.WeatherLoadingService;
import com.telnetro.ecal.weather.api.WeatherLocation;

public final class WeatherSettingsFragment extends Fragment {
	SharedPreferences preferences;
	TextView locationView;
	private TextView unitView;
	private Switch enabledSwitch;

	final void showUnitDialog() {
		// Any stored value other than "c", including "f", preselects the second choice; a missing
		// value counts as "c".
		int checkedItem = "c".equals(preferences.getString("pref_weather_unit", "c")) ? 0 : 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.weather_units), checkedItem, new WeatherDialogClickListener(this));
		builder.setNegativeButton(R.string.cancel, null);
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Index 0 maps to "c" and every other index to "f", matching the order used for checkedItem in
	 * showUnitDialog.
	 */
	final void setUnit(int which) {
		String unit;
		if (which == 0) {
			unit = "c";
		} else {
			unit = "f";
		}
		// apply updates the in-memory preferences at once and writes to disk later, so the service
		// started below already sees the new unit.
		preferences.edit().putString("pref_weather_unit", unit).apply();
		updateUnitLabel(unit);
		forceWeatherUpdate();
	}

	final void setLocation(WeatherLocation location) {
		if (location == null) {
			// no location chosen: fall back to automatic location
			preferences.edit().remove("pref_weather_location").remove("pref_weather_location_woeid").apply();
			locationView.setText(R.string.weather_location_auto);
		} else {
			String woeid = location.woeid;
			String name = location.town;
			preferences.edit().putString("pref_weather_location", name).putString("pref_weather_location_woeid", woeid).apply();
			locationView.setText(name);
		}
		// Runs on both branches, so switching back to automatic location also refreshes the
		// weather.
		forceWeatherUpdate();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here because onViewCreated and the listeners read this field, and onCreate always
		// runs before the view is built.
		this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_weather, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.enabledSwitch = (Switch) view.findViewById(R.id.weather_switch);
		this.locationView = (TextView) view.findViewById(R.id.weather_location);
		this.unitView = (TextView) view.findViewById(R.id.weather_unit);

		boolean enabled = preferences.getBoolean("pref_weather_enabled", true);
		String unit = preferences.getString("pref_weather_unit", "c");
		String location = preferences.getString("pref_weather_location", null);
		preferences.getString("pref_weather_location_woeid", null);

		// The switch is set before its listener is attached below, so restoring the stored state
		// does not trigger WeatherSwitchListener.
		enabledSwitch.setChecked(enabled);

		if (location == null) {
			locationView.setText(R.string.weather_location_auto);
		} else {
			locationView.setText(location);
		}
		updateUnitLabel(unit);

		// Only the location and unit labels are disabled when weather is off; the switch stays
		// enabled so it can be turned back on.
		setControlsEnabled(enabled);

		enabledSwitch.setOnCheckedChangeListener(new WeatherSwitchListener(this));
		locationView.setOnClickListener(new WeatherLocationListener(this));
		unitView.setOnClickListener(new WeatherClickListener(this));

		// Uses the same tag as WeatherLocationListener, finding a location dialog that the
		// fragment manager restored when this fragment was recreated.
		Fragment existingDialog = getFragmentManager().findFragmentByTag("weather_dialog");
		if (existingDialog != null) {
			// reattach this fragment to a location dialog that is already shown
			((WeatherLocationDialog) existingDialog).setFragment(this);
		}
	}

	private void updateUnitLabel(String unitSetting) {
		// Only "c" gives the Celsius label; any other value shows Fahrenheit.
		String unit = getString("c".equals(unitSetting) ? R.string.degrees_c : R.string.degrees_f);
		unitView.setText(unit);
	}


	final void setControlsEnabled(boolean enabled) {
		if (!enabled) {
			unitView.setEnabled(false);
			locationView.setEnabled(false);
		} else {
			unitView.setEnabled(true);
			locationView.setEnabled(true);
		}
	}

	final void forceWeatherUpdate() {
		Intent intent = new Intent(getActivity(), WeatherLoadingService.class);
		intent.putExtra("com.telnetro.ecal.force_update", true);
		getActivity().startService(intent);
	}
}
