/*
 * Connection callbacks attached to the Google API client that WearService.syncEvents builds; both
 * callbacks only log, and the connect call there blocks on its own.
 */
package com.telnetro.ecal.wearable;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

final class WearConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final WearService service;

    WearConnectionCallbacks(final WearService service) {
        this.service = service;
    }

    @Override
    public final void onConnected(final Bundle connectionHint) {
        Log.d("WearServiceHandheld", "Handheld onConnected");
    }

    @Override
    public final void onConnectionSuspended(final int cause) {
        Log.d("WearServiceHandheld", "Handheld onConnectionSuspended");
    }
}
