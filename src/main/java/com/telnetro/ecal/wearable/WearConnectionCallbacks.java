package com.telnetro.ecal.wearable;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.m;

/**
 * Only logs. Neither callback uses service or changes the course of a sync.
 */
final class WearConnectionCallbacks implements m {
    final WearService service;

    WearConnectionCallbacks(final WearService service) {
        this.service = service;
    }

    @Override
    public final void a(final Bundle connectionHint) {
        Log.d("WearServiceHandheld", "Handheld onConnected");
    }

    @Override
    public final void a(final int cause) {
        Log.d("WearServiceHandheld", "Handheld onConnectionSuspended");
    }
}
