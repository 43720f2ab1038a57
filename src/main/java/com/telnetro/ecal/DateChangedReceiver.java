/*
 * Receives the system date-changed broadcast that AbstractCalendarFragment.onCreate registers and
 * passes today's Julian day, read from the shared time provider, to the fragment's onDateChanged.
 */
package com.telnetro.ecal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnetro.ecal.util.TimeProviderHolder;

final class DateChangedReceiver extends BroadcastReceiver {

    final AbstractCalendarFragment fragment;

    DateChangedReceiver(AbstractCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.onDateChanged(TimeProviderHolder.provider.getTodayJulianDay());
    }
}
