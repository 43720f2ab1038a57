package com.telnetro.ecal;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.DayForecast;
import com.telnetro.ecal.weather.WeatherQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;

import standins.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherLoadingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private int today;

    /** Loads the weather server with Berlin and a week of forecasts from today: 20..26 °C high. */
    public static void loadBerlinWeek() {
        WeatherServer.clear();
        WeatherServer.addPlace("638242", "Berlin", "Germany", "de", 52.52, 13.40);
        WeatherServer.addPlace("2459115", "New York", "United States", "en", 40.71, -74.01);
        for (int i = 0; i < 7; i++) {
            WeatherServer.addForecast("638242", LocalDate.now().plusDays(i).toString(), 32, 20 + i, 10);
        }
    }

    @Before
    public void setUp() {
        StandIns.register();
        loadBerlinWeek();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        today = TimeProviderHolder.provider.getFirstDayOfWeek();
    }

    @Test
    public void storesTheForecastOfTheSavedPlace() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_weather_location_woeid", "638242").putString("pref_weather_location", "Berlin").commit();
        Robolectric.buildService(WeatherLoadingService.class, new Intent()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        SparseArray<DayForecast> week = WeatherQueries.loadForecastsForLocation(context, today, "638242");
        assertEquals(7, week.size());
        assertEquals(20, week.get(today).tempHigh);
        assertEquals(26, week.get(today + 6).tempHigh);
        assertEquals(32, week.get(today + 6).conditionCode);
        assertEquals("c", week.get(today).unit);
    }

    @Test
    public void withoutASavedPlaceUsesTheNetworkLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildService(WeatherLoadingService.class, new Intent()).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.50);
        fix.setLongitude(13.30);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, WeatherQueries.loadForecastsForLocation(context, today, "638242").size());
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());
    }
}
