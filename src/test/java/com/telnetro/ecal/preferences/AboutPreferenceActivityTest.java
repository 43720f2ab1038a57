/*
 * Opens the About settings screen and checks that the version preference's summary is the app name
 * with its version, and the device preference's summary is Build.MODEL.
 */
package com.telnetro.ecal.preferences;

import android.os.Build;
import android.preference.PreferenceFragment;

import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AboutPreferenceActivityTest {

    @Before
    public void setUp() {
        StandIns.register();
    }

    @Test
    public void showsVersionAndDevice() {
        AboutPreferenceActivity activity = Robolectric.setupActivity(AboutPreferenceActivity.class);
        // The screen's preferences live in a PreferenceFragment placed in fragment_container.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("Calendar 1.0", fragment.findPreference("settings:pref:version").getSummary());
        // The expected value is read from Build.MODEL, whatever the runtime reports for the
        // device, rather than written as a literal.
        assertEquals(Build.MODEL, fragment.findPreference("settings:pref:version:device").getSummary());
    }
}
