/*
 * Activity for the day and week preferences. On first creation it adds a DayWeekFragment to the
 * settings layout's container, and it reapplies the app theme on every resume.
 */
package com.telnetro.ecal;

import android.os.Bundle;

public class DayWeekPreferenceActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (savedInstanceState == null) {
            DayWeekFragment prefs = new DayWeekFragment();

            getFragmentManager().beginTransaction().add(R.id.fragment_container, prefs).commit();
        }
    }

    
	@Override
	protected void onResume()
	{
		super.onResume();
		ThemeHelper.applyTheme(this);
	}
  
}
