package com.telnetro.ecal.preferences;

import android.os.Bundle;

import com.telnetro.ecal.FacebookActivity;
import com.telnetro.ecal.R;

/**
 * Activity that displays a preference screen for day and week view customization.
 * 
 * 
 */
public class DayWeekPreferenceActivity extends FacebookActivity {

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
        // The layout must be set before the transaction, because the fragment is added into
        // R.id.fragment_container from this layout.
        setContentView(R.layout.activity_settings);

        if (savedState == null) {
            DayWeekPreferencesFragment fragment = new DayWeekPreferencesFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * Only calls the superclass; this override adds no behavior of its own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
