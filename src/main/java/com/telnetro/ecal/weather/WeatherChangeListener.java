/*
 * Callback that WeatherChangeNotifier invokes for each registered listener when the weather URI
 * reports a change.
 */
package com.telnetro.ecal.weather;

public interface WeatherChangeListener {
    void onWeatherChanged();
}
