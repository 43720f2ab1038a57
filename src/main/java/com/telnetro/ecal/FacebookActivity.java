/*
 * Base activity that calls AppEventsLogger.activateApp with the app id string on every resume.
 */
package com.telnetro.ecal;

import com.facebook.AppEventsLogger;

public class FacebookActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    public void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
    }
}
