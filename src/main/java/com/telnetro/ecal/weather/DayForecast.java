/*
 * One day's forecast values as read from the weather table; unit is compared with "c" when a
 * temperature is formatted.
 */
package com.telnetro.ecal.weather;

public final class DayForecast {
    public int conditionCode;
    public int tempLow;
    public int tempHigh;
    public String unit;
}
