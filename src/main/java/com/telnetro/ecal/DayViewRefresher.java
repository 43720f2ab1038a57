package com.telnetro.ecal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The watch's time receiver: each minute, and when the time or time zone is set, it redraws the
 * pages so that their relative times stay right.
 */
final class DayViewRefresher extends BroadcastReceiver {
    final MainActivity activity;

    DayViewRefresher(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        activity.adapter.notifyDataSetChanged();
    }
}
