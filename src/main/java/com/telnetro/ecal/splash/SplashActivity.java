/*
 * Shows the splash layout without a title bar and acts as the SplashNavigationListener its
 * fragment casts it to, sending skip to EcalActivity and sign-up to AccountActivity.
 */
package com.telnetro.ecal.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.account.AccountActivity;

public class SplashActivity extends Activity implements SplashNavigationListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public final void onSkipClicked() {
        final Intent myIntent = new Intent(this, EcalActivity.class);
        startActivity(myIntent);
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here. Sign-up leaves the splash in place.
        finish();
    }

    @Override
    public final void onSignUpClicked() {
        final Intent myIntent = new Intent(this, AccountActivity.class);
        startActivity(myIntent);
    }
}
