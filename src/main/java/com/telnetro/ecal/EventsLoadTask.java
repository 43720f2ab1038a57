/*
 * Forecast load started by EventsAdapter. When it finishes, it gives the adapter the forecasts and
 * redraws the list.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.util.SparseArray;

import com.telnetro.ecal.util.WeatherLoadTask;
import com.telnetro.ecal.weather.DayForecast;

final class EventsLoadTask extends WeatherLoadTask {

    final EventsAdapter adapter;

    EventsLoadTask(final EventsAdapter adapter, final Context context) {
        super(context);
        this.adapter = adapter;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // The result is used as forecasts keyed by Julian day, the key getHeaderView reads.
        final SparseArray<DayForecast> forecasts = (SparseArray<DayForecast>) result;
        final EventsAdapter adapter = this.adapter;
        adapter.weatherByDay = forecasts;
        // Redraws so that the day headers pick up the new forecasts.
        adapter.notifyDataSetChanged();
    }
}
