package com.telnetro.ecal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnetro.ecal.util.TimeProviderHolder;

final class CalendarChangeReceiver extends BroadcastReceiver {

    private final EcalActivity activity;

    CalendarChangeReceiver(final EcalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // update the view
        TimeProviderHolder.provider.getTodayJulianDay();
        // Keep the view type, then refresh the adapter and rebuild the options menu.
        activity.viewTypeAdapter.setViewType(activity.viewTypeAdapter.viewType);
        activity.viewTypeAdapter.refresh();
        activity.invalidateOptionsMenu();
    }
}
