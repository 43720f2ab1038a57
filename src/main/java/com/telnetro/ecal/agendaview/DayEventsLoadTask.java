/*
 * Loads weather data in the background through WeatherLoadTask and, on the UI thread, stores the
 * resulting SparseArray in the daily events view's weatherData field.
 */
package com.telnetro.ecal.agendaview;

import android.content.Context;
import android.util.SparseArray;

import com.telnetro.ecal.util.WeatherLoadTask;

final class DayEventsLoadTask extends WeatherLoadTask {
    final DailyEventsView view;

    DayEventsLoadTask(DailyEventsView dailyEventsView, Context context) {
        super(context);
        view = dailyEventsView;
    }

    @SuppressWarnings("unchecked")
	@Override
    protected final void onPostExecute(Object data) {
        // The previous data is replaced wholesale, not merged.
        SparseArray weatherDataLatest = (SparseArray) data;
        // executed on UI-thread
        view.weatherData = weatherDataLatest;
    }
}
