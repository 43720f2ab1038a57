package com.telnetro.ecal.weather;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.telnetro.ecal.R;

public final class WeatherQueries {

    /**
     * Loads the most recent forecast of any location for each day from the given day on
     */
    private static SparseArray<DayForecast> loadForecasts(Context context, int day) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = { "conditionCode", "forecastDay", "tempHigh", "tempLow", "unit" };
        String[] selectionArgs = { String.valueOf(day) };
        // Newest rows come first, so the first row seen for a day is kept. Older rows for that
        // day, including those from other locations, are skipped.
        String sortOrder = "lastUpdate DESC";
        Cursor cursor = contentResolver.query(WeatherContract.WEATHER_URI, projection, "forecastDay >= ?",
                selectionArgs, sortOrder);
        // Returns null when no cursor comes back. Callers must handle null as well as an empty
        // array.
        if (cursor == null)
            return null;

        SparseArray<DayForecast> forecasts = new SparseArray<DayForecast>();
        try {
            while (cursor.moveToNext()) {
                int conditionCode = cursor.getInt(0);
                int forecastDay = cursor.getInt(1);
                DayForecast existing = forecasts.get(forecastDay);
                if (forecastDay >= day && existing == null) {
                    DayForecast forecast = new DayForecast();

                    forecast.conditionCode = conditionCode;
                    forecast.tempHigh = cursor.getInt(2);
                    forecast.tempLow = cursor.getInt(3);
                    forecast.unit = cursor.getString(4);

                    forecasts.put(forecastDay, forecast);
                }
            }
        } finally {
            cursor.close();
        }
        return forecasts;
    }

    /**
     * Loads all the forecasts for a given location and starting date
     *
     * @param context
     *         Context
     * @param day
     *         The first day to include a forecast for
     * @param locationWoeId
     *         The WOEID of the location of interest, or null to use any location
     * @return SparseArray containing all forecasts for the given location from one valid for given startDay on.
     * Null if the query returned no cursor.
     */
    public static SparseArray<DayForecast> loadForecastsForLocation(Context context, int day, String locationWoeId) {
        if (locationWoeId == null)
            return loadForecasts(context, day);

        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = { "conditionCode", "forecastDay", "tempHigh", "tempLow", "unit" };
        String[] selectionArgs = { locationWoeId, String.valueOf(day) };
        String sortOrder = "lastUpdate DESC";
        Cursor cursor = contentResolver.query(WeatherContract.WEATHER_URI, projection, "locationWoeId= ? AND forecastDay >= ?",
                selectionArgs, sortOrder);
        // Returns null only when the provider gives no cursor; no matching rows gives an empty
        // array.
        if (cursor == null)
            return null;

        SparseArray<DayForecast> forecasts = new SparseArray<DayForecast>();
        try {
            while (cursor.moveToNext()) {
                int forecastDay = cursor.getInt(1);
                // The table holds one row per day and location, so each day is put at most once
                // here.
                if (forecastDay >= day) {
                    DayForecast forecast = new DayForecast();

                    forecast.conditionCode = cursor.getInt(0);
                    forecast.tempHigh = cursor.getInt(2);
                    forecast.tempLow = cursor.getInt(3);
                    forecast.unit = cursor.getString(4);

                    forecasts.put(forecastDay, forecast);
                }
            }
        } finally {
            cursor.close();
        }
        return forecasts;
    }

    public static String formatHighTemperature(Context context, final DayForecast dayForecast) {
        // Any unit other than "c", including null, is shown with the degrees_f string.
        String tempUnit = context.getString("c".equals(dayForecast.unit) ? R.string.degrees_c : R.string.degrees_f);

        // Formats only the high temperature. For example, tempHigh 21 with unit "c" passes 21 and
        // the degrees_c string into temperature_high_unit.
        return context.getString(R.string.temperature_high_unit, dayForecast.tempHigh, tempUnit);
    }

}
