/*
 * Loads weather through the shared WeatherLoadTask and, once it completes, hands the resulting
 * forecast array to the month fragment's weatherData field with no other processing.
 */
package com.telnetro.ecal.monthview;

import android.content.Context;
import android.util.SparseArray;

import com.telnetro.ecal.weather.DayForecast;

final class MonthWeatherLoadTask extends com.telnetro.ecal.util.WeatherLoadTask {
    final MonthViewFragment fragment;

    MonthWeatherLoadTask(MonthViewFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(Object o) {
        final SparseArray<DayForecast> weatherData = (SparseArray<DayForecast>) o;
        fragment.weatherData = weatherData;
    }
}
