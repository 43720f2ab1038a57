/*
 * Activity for the default-value preferences. On first creation it hosts a DefaultValuesFragment
 * in the settings container and shows an up arrow in the action bar. Menu selections go to
 * OptionsMenuHelper first, and the theme is reapplied on every resume.
 */
package com.telnetro.ecal;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.telnetro.ui.OptionsMenuHelper;

public class DefaultValuesPreferenceActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        // Adding only when there is no saved state avoids a duplicate fragment, because the
        // FragmentManager restores the earlier one itself.
        if (savedInstanceState == null) {
            final DefaultValuesFragment prefs = new DefaultValuesFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, prefs).commit();
        }
        
        final ActionBar actionBar = this.getActionBar();
        // getActionBar is used without a null check, so the activity's theme must provide an
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Items that OptionsMenuHelper reports as handled stop here; all others fall through to
		// the default handling.
		if (OptionsMenuHelper.handleItemSelected(this, item))
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ThemeHelper.applyTheme(this);
	}
    
	
}
