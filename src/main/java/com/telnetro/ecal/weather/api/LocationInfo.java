package com.telnetro.ecal.weather.api;

import java.util.List;

/**
 * The places at a location, nearest first, with the town, country and language of the nearest.
 */
public class LocationInfo {
    public List<String> woeids;
    public String town;
    public String country;
    public String language;
}
