package com.telnetro.ecal.weather.api;

import com.telnetro.ecal.weather.model.ForecastEntry;

import java.util.List;

/**
 * The daily forecasts of one place.
 */
public class WeatherData {
    public String woeId;
    public List<ForecastEntry> forecasts;
}
