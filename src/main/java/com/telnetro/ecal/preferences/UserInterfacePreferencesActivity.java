/*
 * Hosts the user-interface preferences fragment under the tag "prefs_ui" and adds it only when no
 * fragment with that tag exists. Action bar presses go to NavigationHelper first; if it handles
 * the up arrow, the event stops there.
 */
package com.telnetro.ecal.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import com.telnetro.ecal.FacebookActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.NavigationHelper;

/**
 * Activity that hosts the {@link UiPreferencesFragment}.
 */
public class UserInterfacePreferencesActivity extends FacebookActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
         setContentView(R.layout.activity_settings);
        if (this.getFragmentManager().findFragmentByTag("prefs_ui") == null) {
            UiPreferencesFragment fragment = new UiPreferencesFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "prefs_ui").commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A true result means the up press was handled, so the superclass is not called.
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
