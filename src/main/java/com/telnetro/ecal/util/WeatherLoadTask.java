/*
 * Loads weather forecasts in the background, starting from today's Julian day, for the location
 * stored in preferences. It returns them as a SparseArray, or null when weather is disabled or the
 * context is gone. The enabled flag is read once at construction, while the location is read when
 * the task runs.
 */
package com.telnetro.ecal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.telnetro.ecal.weather.WeatherQueries;

import java.lang.ref.WeakReference;

public class WeatherLoadTask extends AsyncTask {
    /**
     * A weak reference keeps a running task from holding the context alive.
     */
    WeakReference<Context> contextRef;
    final boolean weatherEnabled;

    @Override
    protected Object doInBackground(Object[] params) {
        SparseArray result = null;

        if (weatherEnabled) {
            Context context = contextRef.get();

            if (context != null) {
                // Reads the holder's field directly, so a swapped-in provider decides which day
                // counts as today.
                TimeProvider timeProvider = TimeProviderHolder.provider;
                int today = timeProvider.getTodayJulianDay();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Null if no location has been saved, and passed on as is.
                String location = prefs.getString("pref_weather_location_woeid", null);

                result = WeatherQueries.loadForecastsForLocation(context, today, location);
            }
        }

        return result;
    }

    public WeatherLoadTask(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        this.weatherEnabled = settings.getBoolean("pref_weather_enabled", true);
    }
}
