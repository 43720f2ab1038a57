/*
 * Hosts the widget preferences fragment in the settings layout under the tag "prefs". The fragment
 * is added only when the tag lookup finds none, so recreation does not stack a second copy.
 */
package com.telnetro.ecal.preferences;

import android.os.Bundle;

import com.telnetro.ecal.FacebookActivity;
import com.telnetro.ecal.R;

public class WidgetColorsActivity extends FacebookActivity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_settings);

        // Whatever is stored under "prefs" in this activity's fragment manager is cast to the
        // widget fragment type.
        WidgetPreferencesFragment existingFragment = (WidgetPreferencesFragment) getFragmentManager().findFragmentByTag("prefs");

        if (existingFragment == null) {
            existingFragment = new WidgetPreferencesFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, existingFragment, "prefs").commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
