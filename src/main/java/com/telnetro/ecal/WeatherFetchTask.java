/*
 * Background task that fetches the forecast for a known city id and language and passes it to
 * WeatherLoadingService on the main thread.
 */
package com.telnetro.ecal;

import android.os.AsyncTask;
import android.util.Log;

import com.telnetro.ecal.weather.api.WeatherData;
import com.telnetro.ecal.weather.api.WeatherException;
import com.telnetro.ecal.weather.api.WeatherService;

final class WeatherFetchTask extends AsyncTask {

    final WeatherLoadingService service;
    final String cityId;
    final String language;

    WeatherFetchTask(final WeatherLoadingService service, final String cityId, final String language) {
        this.service = service;
        this.cityId = cityId;
        this.language = language;
    }

    @Override
    protected final Object doInBackground(final Object[] args) {
        return this.fetchWeather();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final WeatherData weatherData = (WeatherData) result;
        // Receives null when the fetch failed.
        this.service.onForecastLoaded(weatherData);
    }

    private WeatherData fetchWeather() {
        // Uses "c" when the preference is unset; the unit is set before the request so the
        // forecast uses it.
        final String tempUnit = service.prefs.getString("pref_weather_unit", "c");
        WeatherService.setTemperatureUnit(tempUnit);

        WeatherData newData;
        try {
            newData = WeatherService.getForecast(cityId, language);
        } catch (WeatherException e) {
            // A WeatherException is logged and becomes a null result instead of ending the task.
            Log.w("WeatherLoadingService", "error getting weather", e);
            newData = null;
        }

        return newData;
    }
}
