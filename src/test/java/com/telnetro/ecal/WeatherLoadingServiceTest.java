/*
 * Tests under Robolectric that WeatherLoadingService fills the forecast store that
 * WeatherQueries.loadForecastsForLocation reads back, and that the main screen's day headers then
 * show it. Each test starts the service by building it with an Intent and calling startCommand,
 * then idles the main looper so work posted back finishes before the assertions. The @Before hook
 * makes AsyncTasks run inline and records today's Julian day, which is the key the assertions use
 * in the returned SparseArray. The third test steps through several preference states in order,
 * and each step relies on what the previous one left in the preferences.
 */
package com.telnetro.ecal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnetro.ecal.util.OnboardingChecker;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.WeatherLoadTask;
import com.telnetro.ecal.weather.DayForecast;
import com.telnetro.ecal.weather.WeatherQueries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherLoadingServiceTest extends CalendarFixture {

    /**
     * The application context is shared by the preferences, the services and the queries, so they
     * all read the same default SharedPreferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken from the same TimeProviderHolder.provider the app uses, so get(today) through
     * get(today + 6) hit the keys of the stored week.
     */
    private int today;

    @Before
    public void runTasksAtOnce() {
        // With Runnable::run as executor, each AsyncTask's background work runs synchronously on
        // the caller. The only asynchrony left is what is posted to the main looper, which the
        // tests drain with idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        today = TimeProviderHolder.provider.getTodayJulianDay();
    }

    @Test
    public void theMainScreenLoadsTheSavedPlacesForecastIntoItsDayHeaders() {
        // A saved place id and name let the service load that place directly, instead of waiting
        // for a location fix as the second test does.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_weather_location_woeid", "638242").putString("pref_weather_location", "Berlin").commit();
        OnboardingChecker.needsOnboarding(context);
        EcalActivity main = Robolectric.buildActivity(EcalActivity.class).setup().get();
        // The shadow only records the services the activity starts. This loop pops each recorded
        // Intent until the queue returns null, and it runs the ones aimed at WeatherLoadingService
        // for real. It passes the recorded Intent on, so its extras reach the service.
        for (Intent started; (started = shadowOf(main).getNextStartedService()) != null; ) {
            if (new ComponentName(context, WeatherLoadingService.class).equals(started.getComponent())) {
                Robolectric.buildService(WeatherLoadingService.class, started).create().startCommand(0, 1);
            }
        }
        // Drains the main looper so results the service posts back, and any header refresh they
        // trigger, are handled before the store is read.
        shadowOf(Looper.getMainLooper()).idle();

        // A full week is 7 entries keyed today to today + 6. The asserts check the first and last
        // days and the unit "c".
        SparseArray<DayForecast> week = WeatherQueries.loadForecastsForLocation(context, today, "638242");
        assertEquals(7, week.size());
        assertEquals(20, week.get(today).tempHigh);
        assertEquals(26, week.get(today + 6).tempHigh);
        assertEquals(32, week.get(today + 6).conditionCode);
        assertEquals("c", week.get(today).unit);
        // the month list's headers of the days with events shown: the high and the sun
        List<String> highs = new ArrayList<>();
        // The check clears and rebuilds the list on each call, so headers found on an earlier pass
        // are not counted twice. It succeeds once two shown headers exist.
        StandIns.waitFor(() -> {
            highs.clear();
            headers(main.getWindow().getDecorView(), highs);
            return highs.size() >= 2;
        });
        // Only the first two headers in view-tree order are compared. headers() has already
        // asserted the icon of each one.
        assertEquals("[21°C, 22°C]", highs.subList(0, 2).toString());
    }

    /**
     * A depth-first walk of the view tree that collects the text of each shown temperature header
     * in visit order. It also checks that the icon in the same parent was created from the sun
     * drawable, so a wrong icon fails the test from inside the walk. A view that is not a
     * ViewGroup ends the recursion, because the loop condition fails at once.
     */
    private static void headers(View view, List<String> highs) {
        // isShown() skips headers that are in the tree but hidden themselves or under a hidden
        // ancestor.
        if (view.getId() == R.id.header_temperature && view.isShown()) {
            highs.add(((TextView) view).getText().toString());
            ImageView icon = ((View) view.getParent()).findViewById(R.id.header_weather_icon);
            assertEquals(R.drawable.ic_weather_sun, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            headers(((ViewGroup) view).getChildAt(i), highs);
        }
    }

    @Test
    public void withoutASavedPlaceUsesTheNetworkLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No place id is saved in this test, so the service must get a network fix. The network
        // provider is therefore enabled before the start.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The service is started before the fix is simulated, so its listener is already
        // registered when simulateLocation delivers the fix.
        Robolectric.buildService(WeatherLoadingService.class, new Intent()).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.50);
        fix.setLongitude(13.30);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The week is expected under the same place id as in the first test, so the fix at 52.50,
        // 13.30 has to lead to that id.
        assertEquals(7, WeatherQueries.loadForecastsForLocation(context, today, "638242").size());
        // After the single fix is handled, no location listener is left registered.
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void skipsWhileRecentOrDisabledAndKeepsNothingOfAnUnknownPlace() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A last-update time 10 × 60 × 1000 = 600000 ms before now.
        long tenMinutesAgo = System.currentTimeMillis() - 10 * 60 * 1000;
        prefs.edit().putString("pref_weather_location_woeid", "638242").putLong("com.telnetro.ecal.last_updated_millis", tenMinutesAgo).commit();
        // Without force and with such a recent last update, the run stores nothing.
        start(false);
        assertEquals(0, WeatherQueries.loadForecastsForLocation(context, today, "638242").size());

        prefs.edit().putBoolean("pref_weather_enabled", false).commit();
        // With weather turned off, even a forced start stores nothing.
        start(true);
        assertEquals(0, WeatherQueries.loadForecastsForLocation(context, today, "638242").size());
        // nor do the views load a forecast
        assertNull(new WeatherLoadTask(context).execute().get());

        // The id "1" leads to no forecast. A forced run still goes ahead, but nothing is kept, not
        // even under a null id.
        prefs.edit().putBoolean("pref_weather_enabled", true).putString("pref_weather_location_woeid", "1").commit();
        start(true);
        assertEquals(0, WeatherQueries.loadForecastsForLocation(context, today, null).size());
        // A changed timestamp shows that the forced run went ahead rather than being skipped as
        // recent.
        assertNotEquals(tenMinutesAgo, prefs.getLong("com.telnetro.ecal.last_updated_millis", 0));

        prefs.edit().putString("pref_weather_location_woeid", "638242").commit();
        // With the known id saved again, a forced start stores the full 7-day week.
        start(true);
        assertEquals(7, WeatherQueries.loadForecastsForLocation(context, today, "638242").size());
    }

    /**
     * Each call builds a fresh service instance and puts force in the
     * "com.telnetro.ecal.force_update" extra. It then idles the main looper so posted results land
     * before the caller asserts.
     */
    private void start(boolean force) {
        Intent intent = new Intent().putExtra("com.telnetro.ecal.force_update", force);
        Robolectric.buildService(WeatherLoadingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
