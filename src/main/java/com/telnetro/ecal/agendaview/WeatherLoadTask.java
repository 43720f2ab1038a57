/*
 * Delivers loaded forecasts to its AgendaFragmentFactory owner: hands them to the agenda adapter
 * when one exists and stores them in the owner's weatherData field.
 */
package com.telnetro.ecal.agendaview;

import android.content.Context;
import android.util.SparseArray;

import com.telnetro.ecal.weather.DayForecast;

final class WeatherLoadTask extends com.telnetro.ecal.util.WeatherLoadTask {
    final AgendaFragmentFactory owner;
    WeatherLoadTask(AgendaFragmentFactory owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected final void onPostExecute(Object data) {
        // The base task must deliver a SparseArray of forecasts keyed by Julian day.
        SparseArray<DayForecast> sparseArray = (SparseArray<DayForecast>) data;
        AgendaFragmentFactory owner = this.owner;
        if(owner.agendaAdapter != null)
            owner.agendaAdapter.setWeatherData(sparseArray);
        owner.weatherData = sparseArray;
    }
}
