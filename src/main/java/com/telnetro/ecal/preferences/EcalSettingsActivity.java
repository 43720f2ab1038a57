/*
 * Hosts the main preferences fragment in the settings layout under the tag "prefs". It checks by
 * tag instead of by saved state, so a fragment the fragment manager restores after recreation is
 * not added a second time.
 */
package com.telnetro.ecal.preferences;

import android.os.Bundle;

import com.telnetro.ecal.BaseActivity;
import com.telnetro.ecal.R;

/**
 * Activity that hosts the {@link MainPreferencesFragment}.
 */
public class EcalSettingsActivity extends BaseActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
         setContentView(R.layout.activity_settings);

        // If there's no fragment, add it.
        if (this.getFragmentManager().findFragmentByTag("prefs") == null) {
            MainPreferencesFragment fragment = new MainPreferencesFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "prefs").commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
