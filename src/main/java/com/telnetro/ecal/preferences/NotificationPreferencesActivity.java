package com.telnetro.ecal.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import com.telnetro.ecal.FacebookActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.NavigationHelper;

/**
 * Activity holding the preference fragment for notification preferences.
 * 
 * 
 */
public class NotificationPreferencesActivity extends FacebookActivity {

    /**
     * Gets called whenever the activity starts. Whenever a fresh activity is set to be displayed the method {@link #setContentView(int)}
     * must be invoked after which the layout will be drawn.
     * 
     * @param savedState
     *            Whenever the application is killed off and restarted shortly after, Android supply to you the same {@link Bundle}. This bundle
     *            contains the same data as before. The contained data can be specified differently for each activity.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_settings);

        if (savedState == null) {
            NotificationsPreferencesFragment fragment = new NotificationsPreferencesFragment();
            // The fragment is added without a tag, so it cannot later be found with findFragmentByTag.
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }

        // Shows the up arrow. Its press is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Handles the event of pressing an item in the action bar, if the up arrow was pressed, it will prevent sending the event further to the
     * super class and instead it will return to the previous activity.
     * 
     * @param item
     *            The newly selected item.
     * @return False if the selection remains and should be handled by the system, true if the selection should not be handled by the system.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is consumed here. Every other item falls through to the superclass.
        if (NavigationHelper.handleUpNavigation(this, item)) {
            return true;
        }

        // Lets the superclass and the system handle items other than up.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only calls the superclass; this override adds no behavior of its own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
