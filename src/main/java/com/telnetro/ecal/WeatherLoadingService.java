/*
 * Started service that refreshes stored weather forecasts. onStartCommand checks, in order, for an
 * active network, for an update older than 45 minutes unless force_update is set, and for weather
 * being enabled; a failed check stops that start request through skipUpdate. It then fetches with
 * WeatherFetchTask for the saved location id or, with none saved, asks the network location
 * provider for updates through NetworkLocationListener. onForecastLoaded writes the forecast rows
 * into the weather content provider, records the update time, broadcasts weather_updated within
 * the app and stops the service.
 */
package com.telnetro.ecal;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.WeatherContract;
import com.telnetro.ecal.weather.api.WeatherData;
import com.telnetro.ecal.weather.model.ForecastEntry;

import java.util.List;

public class WeatherLoadingService extends Service {
	SharedPreferences prefs;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stops only this start request and logs why; START_NOT_STICKY keeps the system from
	 * recreating the service for it if the process is killed.
	 */
	private int skipUpdate(final String reason, final int startId) {
		stopSelf(startId);
		Log.i("WeatherLoadingService", "not updating weather for reason: " + reason);
		return START_NOT_STICKY;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		// A missing or disconnected active network ends the request before any preference is read.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		if (!isConnected) {
			return skipUpdate("No network connection", startId);
		}

		long lastUpdatedMs = prefs.getLong("com.telnetro.ecal.last_updated_millis", 0L);
		boolean forceUpdate = intent.getBooleanExtra("com.telnetro.ecal.force_update", false);
		// Whole minutes since the last stored update, by integer division; with no stored value
		// the default 0 makes this very large, so the first run updates. Example: 45 minutes 59
		// seconds gives 45, which is not over 45, so the update is skipped.
		long unsyncedMinutes = (TimeProviderHolder.provider.currentTimeMillis() - lastUpdatedMs) / 1000 / 60;
		boolean needsUpdate = forceUpdate || unsyncedMinutes > 45;
		if (!needsUpdate) {
			return skipUpdate("Time-out period not yet expired", startId);
		}

		boolean weatherEnabled = prefs.getBoolean("pref_weather_enabled", true);
		final String woeId = prefs.getString("pref_weather_location_woeid", null);
		if (!weatherEnabled) {
			return skipUpdate("Weather information disabled in settings", startId);
		}

		if (woeId == null) {
			final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The network provider is used only if the device has it and it is enabled; the
			// listener receives updates with no minimum time or distance.
			if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					LocationListener networkLocationListener = new NetworkLocationListener(this, locationManager);
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, networkLocationListener);
				}
			}
		} else {
			new WeatherFetchTask(this, woeId, null).execute();
		}

		return START_NOT_STICKY;
	}

	final void onForecastLoaded(WeatherData weatherData) {
		ContentValues[] values;
		// A null result or null list skips the insert but still runs the steps after it.
		List<ForecastEntry> forecasts = weatherData == null ? null : weatherData.forecasts;

		// The unit preference, default "c", is stored with every row.
		String unit = prefs.getString("pref_weather_unit", "c");
		if (forecasts != null && !forecasts.isEmpty()) {
			values = new ContentValues[forecasts.size()];
			for (int i = 0; i < values.length; i++) {
				ForecastEntry forecast = forecasts.get(i);
				ContentValues forecastValues = new ContentValues();
				forecastValues.put("forecastDay", forecast.day);
				forecastValues.put("lastUpdate", TimeProviderHolder.provider.currentTimeMillis());
				forecastValues.put("locationWoeId", weatherData.woeId);
				forecastValues.put("conditionCode", forecast.conditionCode);
				forecastValues.put("tempHigh", forecast.tempHigh);
				forecastValues.put("tempLow", forecast.tempLow);
				forecastValues.put("unit", unit);
				values[i] = forecastValues;
			}
			// All rows go in one bulkInsert call.
			getContentResolver().bulkInsert(WeatherContract.WEATHER_URI, values);
		}

		// The timestamp is written even when nothing was stored, so the 45-minute wait in
		// onStartCommand restarts either way.
		prefs.edit().putLong("com.telnetro.ecal.last_updated_millis", TimeProviderHolder.provider.currentTimeMillis()).apply();
		Intent intent = new Intent("com.telnetro.ecal.weather_updated");
		// Restricting the broadcast to this package keeps other apps from receiving it.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);

		// Unlike skipUpdate, this stops the service regardless of start id.
		stopSelf();
	}
}
