package com.telnetro.ecal.weather.model;

/**
 * The forecast of one day: its Julian day, condition code and temperatures in the requested unit.
 */
public class ForecastEntry {
    public int day;
    public int conditionCode;
    public int tempHigh;
    public int tempLow;
}
