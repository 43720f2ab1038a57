package com.telnetro.ecal.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import com.telnetro.ecal.FacebookActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.NavigationHelper;

/**
 * Activity that hosts the {@link WeatherSettingsFragment} in a full screen.
 * 
 * 
 */
public class WeatherActivity extends FacebookActivity {
    /**
     * Gets called whenever the activity starts. Whenever a fresh activity is set to be displayed the method {@link #setContentView(int)}
     * must be invoked after which the layout will be drawn.
     * 
     * @param savedInstanceState
     *            Whenever the application is killed off and restarted shortly after, Android supply to you the same {@link Bundle}. This bundle
     *            contains the same data as before. The contained data can be specified differently for each activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so views inflated here use
        // it.
        setTheme(R.style.EcalTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather);

        // The "weather_fragment" tag lets the restored fragment be found after recreation, so it
        // is not added twice.
        if (getFragmentManager().findFragmentByTag("weather_fragment") == null) {
            WeatherSettingsFragment fragment = new WeatherSettingsFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "weather_fragment").commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is consumed here. Every other item falls through to the superclass.
        if (NavigationHelper.handleUpNavigation(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
