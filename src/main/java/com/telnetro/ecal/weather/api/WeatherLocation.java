package com.telnetro.ecal.weather.api;

/**
 * A place that the weather server knows, as found by a search.
 */
public class WeatherLocation {
    public String woeid;
    public String town;
    public String country;
}
