/*
 * Runs a weather load for an EventListAdapter. On the main thread it stores the resulting
 * forecasts in the adapter and redraws its rows and headers.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.util.SparseArray;

import com.telnetro.ecal.util.WeatherLoadTask;

final class HeaderLoadTask extends WeatherLoadTask {
    final EventListAdapter adapter;

    HeaderLoadTask(EventListAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result sets weatherMap to null, which headers treat as having no forecast.
        SparseArray forecasts = (SparseArray) result;
        adapter.weatherMap = forecasts;
        adapter.notifyDataSetChanged();
    }
}
