/*
 * Alias for WeatherProvider.CONTENT_URI, used for observer registration and forecast queries.
 */
package com.telnetro.ecal.weather;

import android.net.Uri;

public final class WeatherContract {

    public static Uri WEATHER_URI = WeatherProvider.CONTENT_URI;

}
