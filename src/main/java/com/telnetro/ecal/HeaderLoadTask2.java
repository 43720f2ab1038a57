/*
 * Forecast load for a SimpleWeatherHeader; on completion it stores the forecasts and has the
 * header bind them.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.util.SparseArray;

import com.telnetro.ecal.util.WeatherLoadTask;
import com.telnetro.ecal.weather.DayForecast;

final class HeaderLoadTask2 extends WeatherLoadTask {

    final SimpleWeatherHeader header;

    HeaderLoadTask2(final SimpleWeatherHeader header, final Context context) {
        super(context);
        this.header = header;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final SparseArray<DayForecast> forecasts = (SparseArray<DayForecast>) result;
        // Stored before bindForecasts runs, because binding reads the header's forecasts field.
        this.header.forecasts = forecasts;
        this.header.bindForecasts();
    }
}
