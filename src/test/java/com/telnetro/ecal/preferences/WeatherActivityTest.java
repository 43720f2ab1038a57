/*
 * Checks the weather settings screen: the on switch, choosing a place by search or by current
 * location, and the temperature unit. Each saved change starts WeatherLoadingService with a forced
 * update. runStartedService runs that service so its stored forecasts can be read back through
 * WeatherQueries for today. The location dialog, tagged weather_dialog, serves both the text
 * search and the network location fix, and saving from it writes the place id to the default
 * shared preferences.
 */
package com.telnetro.ecal.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.WeatherLoadingService;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.DayForecast;
import com.telnetro.ecal.weather.WeatherQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default preferences the screen writes to, read here to check what it saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() {
        StandIns.register();
        // Any AsyncTask runs on the calling thread, so its result is in place before the next
        // statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void searchedPlaceAndFahrenheitAreFetched() {
        WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
        TextView location = (TextView) activity.findViewById(R.id.weather_location);
        TextView unit = (TextView) activity.findViewById(R.id.weather_unit);
        assertEquals("Automatic", location.getText().toString());
        assertEquals("°C", unit.getText().toString());
        Switch enabled = (Switch) activity.findViewById(R.id.weather_switch);
        enabled.performClick();
        // Switching off stores false and disables the place row; the second click turns it back on
        // for the rest of the test.
        assertFalse(prefs.getBoolean("pref_weather_enabled", true));
        assertFalse(location.isEnabled());
        enabled.performClick();

        location.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WeatherLocationDialog dialog = (WeatherLocationDialog) activity.getFragmentManager().findFragmentByTag("weather_dialog");
        ((EditText) dialog.getView().findViewById(R.id.location_search)).setText("berl");
        // Advances the main looper one second so work posted with a delay after the text change
        // runs; one result is then listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView results = (ListView) dialog.getView().findViewById(R.id.location_results);
        assertEquals(1, results.getCount());
        results.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Berlin", location.getText().toString());
        // Saving stores the chosen place's id and starts a forced load.
        assertEquals("638242", prefs.getString("pref_weather_location_woeid", null));
        runStartedService(activity);
        int today = TimeProviderHolder.provider.getTodayJulianDay();
        // Today's high after the first load, in °C.
        assertEquals(20, WeatherQueries.loadForecastsForLocation(context, today, "638242").get(today).tempHigh);

        unit.performClick();
        // Item 1 of the unit dialog is °F.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("°F", unit.getText().toString());
        runStartedService(activity);
        DayForecast forecast = WeatherQueries.loadForecastsForLocation(context, today, "638242").get(today);
        // The same forecast reloaded in °F: 20 °C × 9/5 + 32 = 68.
        assertEquals(68, forecast.tempHigh);
        assertEquals("f", forecast.unit);

        // back to the automatic place, which is fetched again too
        location.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (WeatherLocationDialog) activity.getFragmentManager().findFragmentByTag("weather_dialog");
        ((ListView) dialog.getView().findViewById(R.id.location_results)).performItemClick(null, 0, 0);
        // In a fresh dialog with no search text, row 0 is the automatic choice, and picking it
        // removes the saved id.
        assertEquals("Automatic", location.getText().toString());
        assertEquals(null, prefs.getString("pref_weather_location_woeid", null));
        runStartedService(activity);
    }

    @Test
    public void currentLocationIsFoundAndSaved() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Enables the network provider that the simulated fixes below report from.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
        activity.findViewById(R.id.weather_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WeatherLocationDialog dialog = (WeatherLocationDialog) activity.getFragmentManager().findFragmentByTag("weather_dialog");
        TextView current = (TextView) dialog.getView().findViewById(R.id.current_location);

        // A fix at 0,0 resolves to no place, and save stays disabled.
        shadowOf(locationManager).simulateLocation(fix(0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No place found here", current.getText().toString());
        assertFalse(dialog.getView().findViewById(R.id.save_location).isEnabled());

        shadowOf(locationManager).simulateLocation(fix(52.4, 13.1));
        shadowOf(Looper.getMainLooper()).idle();
        // The second fix resolves to a place, shown with its country.
        assertEquals("Berlin, Germany", current.getText().toString());
        dialog.getView().findViewById(R.id.save_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Berlin", ((TextView) activity.findViewById(R.id.weather_location)).getText().toString());
        assertEquals("638242", prefs.getString("pref_weather_location_woeid", null));
        // Once the place is saved, no location listeners remain registered.
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());
    }

    /**
     * Builds a Location tagged with the network provider, matching the provider enabled above.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Takes the next started service intent and asserts it is a forced WeatherLoadingService
     * start. It then creates the service, delivers the intent with start id 1 and idles, so the
     * forecasts are stored before the caller reads them.
     */
    private static void runStartedService(WeatherActivity activity) {
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(WeatherLoadingService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("com.telnetro.ecal.force_update", false));
        Robolectric.buildService(WeatherLoadingService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
