/*
 * Fetches places and forecasts from the weather server with HTTP GET and parses the JSON answers.
 * Every call goes through get, which turns network failures and non-200 answers into
 * WeatherException. reverseGeocode and getForecast also turn JSON errors into WeatherException,
 * while findLocations logs any failure and returns null instead. The temperature unit is static
 * state shared by all callers and is read when getForecast builds its path.
 */
package com.telnetro.ecal.weather.api;

import android.location.Location;
import android.text.format.Time;
import android.util.Log;

import com.telnetro.ecal.weather.model.ForecastEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the weather server: places by name, the places at a location, and the daily
 * forecasts of a place in the unit last set. The server answers in JSON.
 */
public final class WeatherService {

    private static final String BASE_URL = "http://weather.service.example/";

    /**
     * Shared by all callers and not synchronized; a change applies to forecasts requested after
     * it.
     */
    private static String temperatureUnit = "c";

    private WeatherService() {
    }

    /** "c" or "f": the unit of the temperatures of the next forecasts. */
    public static void setTemperatureUnit(String unit) {
        temperatureUnit = unit;
    }

    public static LocationInfo reverseGeocode(Location location) throws WeatherException {
        try {
            // The coordinates are inserted in the form Java prints doubles, without URL encoding.
            JSONObject json = new JSONObject(get("places?lat=" + location.getLatitude() + "&lon=" + location.getLongitude()));
            LocationInfo info = new LocationInfo();
            info.woeids = new ArrayList<String>();
            // The woeids array is required, so a missing one ends in WeatherException; town,
            // country and language become null when absent.
            JSONArray woeids = json.getJSONArray("woeids");
            for (int i = 0; i < woeids.length(); i++) {
                info.woeids.add(woeids.getString(i));
            }
            info.town = json.optString("town", null);
            info.country = json.optString("country", null);
            info.language = json.optString("language", null);
            return info;
        } catch (JSONException e) {
            throw new WeatherException("Unreadable places", e);
        }
    }

    /** The places whose name matches the query, or null if the server could not be asked. */
    public static List<WeatherLocation> findLocations(String query) {
        try {
            JSONArray json = new JSONArray(get("places?q=" + encode(query)));
            List<WeatherLocation> locations = new ArrayList<WeatherLocation>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject place = json.getJSONObject(i);
                WeatherLocation location = new WeatherLocation();
                // Each place needs woeid and town, and one bad entry makes the whole search return
                // null.
                location.woeid = place.getString("woeid");
                location.town = place.getString("town");
                location.country = place.optString("country", null);
                locations.add(location);
            }
            return locations;
        } catch (JSONException | WeatherException e) {
            Log.w("WeatherService", "can't find locations", e);
            return null;
        }
    }

    public static WeatherData getForecast(String woeid, String language) throws WeatherException {
        // The unit is read at call time, so setTemperatureUnit must come first to take effect.
        String path = "forecast?w=" + encode(woeid) + "&u=" + temperatureUnit;
        // The lang parameter is left out entirely when language is null.
        if (language != null) {
            path += "&lang=" + encode(language);
        }
        try {
            JSONObject json = new JSONObject(get(path));
            WeatherData data = new WeatherData();
            data.woeId = json.getString("woeid");
            data.forecasts = new ArrayList<ForecastEntry>();
            JSONArray forecasts = json.getJSONArray("forecasts");
            for (int i = 0; i < forecasts.length(); i++) {
                JSONObject day = forecasts.getJSONObject(i);
                ForecastEntry entry = new ForecastEntry();
                // dates come as yyyy-MM-dd
                Time time = new Time(Time.TIMEZONE_UTC);
                // Removing the dashes turns yyyy-MM-dd into the yyyyMMdd form that Time.parse
                // reads.
                time.parse(day.getString("date").replace("-", ""));
                // With the time in UTC, a gmtoff of 0 gives the Julian day of the forecast's own
                // calendar date.
                entry.day = Time.getJulianDay(time.toMillis(true), 0);
                entry.conditionCode = day.getInt("code");
                entry.tempHigh = day.getInt("high");
                entry.tempLow = day.getInt("low");
                data.forecasts.add(entry);
            }
            return data;
        } catch (JSONException e) {
            throw new WeatherException("Unreadable forecast", e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String get(String path) throws WeatherException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            // A non-200 status is reported the same way as a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream, so the whole body is
            // collected.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new WeatherException("Weather server not reached", e);
        } finally {
            if (connection != null) {
                // The connection is closed on success and on failure.
                connection.disconnect();
            }
        }
    }
}
