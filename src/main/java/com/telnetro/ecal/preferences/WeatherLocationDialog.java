/*
 * Offers two ways to pick a weather place. Typing in the search box stores the text in query and,
 * after a 500 ms pause, sends message 0 to the ReloadLocationsHandler; loader results fill the
 * results adapter. While resumed, the network location provider feeds a LocationUpdateListener,
 * and places found arrive in updateLocation, which shows and saves them and enables the save
 * button once a woeid is known.
 */
package com.telnetro.ecal.preferences;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.weather.api.WeatherLocation;

import java.util.List;

/**
 * Chooses the weather place: searched by name (the results list, whose first row is "automatic"
 * while there are none), or found from the current location and saved with its button.
 */
public final class WeatherLocationDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<List<WeatherLocation>> {

    /**
     * town, woeid and country hold the place last found from the current location; any of them may
     * be null.
     */
    String town;
    String woeid;
    String country;
    String query;
    LocationResultAdapter adapter;
    WeatherSettingsFragment selector;

    /**
     * Message 0 on this handler is the pending search; it is removed on each keystroke and on
     * pause.
     */
    private final Handler reloadHandler = new ReloadLocationsHandler(this);
    private LocationUpdateListener locationListener;
    private TextView currentLocationView;
    private View saveButton;

    final void setFragment(final WeatherSettingsFragment fragment) {
        this.selector = fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().setTitle(R.string.weather_location_title);
        final View view = inflater.inflate(R.layout.dialog_weather_location, container, false);
        adapter = new LocationResultAdapter(this);
        final ListView results = (ListView) view.findViewById(R.id.location_results);
        results.setAdapter(adapter);
        results.setOnItemClickListener(new LocationResultClickListener(this));
        ((EditText) view.findViewById(R.id.location_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // searches once typing pauses
                query = s.toString();
                // Removing before sending restarts the 500 ms wait on every change, so typing
                // "Paris" quickly yields one search, not five.
                reloadHandler.removeMessages(0);
                reloadHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
        currentLocationView = (TextView) view.findViewById(R.id.current_location);
        saveButton = view.findViewById(R.id.save_location);
        saveButton.setOnClickListener(new SaveLocationClickListener(this));
        view.findViewById(R.id.location_settings).setOnClickListener(new OpenLocationSettingsListener(this));
        // Posted so it runs after onCreateView returns, when currentLocationView and saveButton
        // are set.
        view.post(new LoadSavedLocationTask(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Checks that the network provider exists before asking whether it is enabled; otherwise
        // no updates are requested and locationListener is not set.
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationListener = new LocationUpdateListener(this);
            locationListener.locationManager = locationManager;
            // Zero minimum time and distance ask for every update the provider gives.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, locationListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationListener != null) {
            // The listener keeps its own LocationManager reference so updates can be removed here;
            // clearing it stops a later pause from removing them again.
            locationListener.locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        reloadHandler.removeMessages(0);
    }

    /** The place found at the current location (all null if none), kept for the next opening. */
    final void updateLocation(final String woeid, final String country, final String town) {
        this.woeid = woeid;
        this.country = country;
        this.town = town;
        // Saved with apply, which writes in the background, so the place is there the next time
        // the dialog opens.
        PreferenceManager.getDefaultSharedPreferences(currentLocationView.getContext()).edit()
                .putString("last_location_update_town", town)
                .putString("last_location_update_woeid", woeid)
                .putString("last_location_update_country", country).apply();
        updateLocation(country, town);
    }

    final void updateLocation(final String country, final String town) {
        // For town "Paris" and country "France" the text is "Paris, France"; a missing country
        // shows just the town, and a missing town shows the unknown-location text whatever the
        // country.
        if (town == null) {
            currentLocationView.setText(R.string.weather_location_unknown);
        } else if (country == null) {
            currentLocationView.setText(town);
        } else {
            currentLocationView.setText(town + ", " + country);
        }
        // Reads the woeid field, not a parameter, so this overload relies on the field being set
        // first, as the three-argument version does.
        saveButton.setEnabled(woeid != null);
    }

    @Override
    public Loader<List<WeatherLocation>> onCreateLoader(final int id, final Bundle args) {
        // args must be non-null and carry the search text under "query".
        return new WeatherLocationLoader(args.getString("query"), getActivity());
    }

    @Override
    public void onLoadFinished(final Loader<List<WeatherLocation>> loader, final List<WeatherLocation> locations) {
        adapter.setLocations(locations);
    }

    @Override
    public void onLoaderReset(final Loader<List<WeatherLocation>> loader) {
        // Hands null to the adapter when the loader's data is released.
        adapter.setLocations(null);
    }
}
