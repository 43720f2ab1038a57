/*
 * Background task that turns a device location into a forecast. fetchWeather reverse-geocodes the
 * location to a list of city ids. It applies the temperature unit preference and fetches the
 * forecast for the first city. The result, or null when no city is found or a WeatherException
 * occurs, goes to the owner's service on the main thread.
 */
package com.telnetro.ecal;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.telnetro.ecal.weather.api.LocationInfo;
import com.telnetro.ecal.weather.api.WeatherData;
import com.telnetro.ecal.weather.api.WeatherException;
import com.telnetro.ecal.weather.api.WeatherService;

import java.util.List;

final class LocationWeatherTask extends AsyncTask {
    final Location location;
    final NetworkLocationListener owner;

    LocationWeatherTask(final NetworkLocationListener owner, final Location location) {
        this.owner = owner;
        this.location = location;
    }

    @Override
    protected final Object doInBackground(final Object[] args) {
        return this.fetchWeather();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final WeatherData weatherData = (WeatherData) result;
        // Called with null as well when fetchWeather found nothing.
        this.owner.service.onForecastLoaded(weatherData);
    }

    private WeatherData fetchWeather() {
        WeatherData newData = null;
        try {
            // Get all the city ids based on the device location:
            final LocationInfo locationInfo = WeatherService.reverseGeocode(location);
            // If this list is empty, no forecast is fetched and null is returned.
            final List<String> cityIds = locationInfo.woeids;

            if (!cityIds.isEmpty()) {
                // Get a forecast for the first city in the list:
                final String cityId = cityIds.get(0);

                // Falls back to "c" when the preference is unset, and sets the unit before the
                // request is made.
                final String tempUnit = owner.service.prefs.getString("pref_weather_unit", "c");
                WeatherService.setTemperatureUnit(tempUnit);
                newData = WeatherService.getForecast(cityId, locationInfo.language);
            }

        } catch (WeatherException e) {
            // The error is logged and swallowed, so the task still posts a null result.
            Log.w("WeatherLoadingService", "can't get weather info", e);
        }

        return newData;
    }
}
