package com.telnetro.ecal;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Play services app that a device holds, which Robolectric lacks: the served
 * GoogleApiClient connects only when the app is there, and here the Wear data layer of stubs/
 * stands for it. So the availability check of play-services-basement (GooglePlayServicesUtil,
 * obfuscated there as zze) answers that it is present.
 */
@Implements(className = "com.google.android.gms.common.zze", isInAndroidSdk = false)
public class PlayServicesShadow {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
