/*
 * Self-rescheduling Runnable that refreshes the fragment's time indicator and reposts itself on
 * the fragment's handler every 60 seconds.
 */
package com.telnetro.ecal;

import android.text.format.Time;

import com.telnetro.ecal.util.TimeProviderHolder;

final class MinuteTicker implements Runnable {

    private Time time;
    final AbstractCalendarFragment fragment;

    @Override
    public final void run() {
        TimeProviderHolder.provider.updateTime(time);
        int hour = time.hour;
        int minute = time.minute;
        fragment.updateTimeIndicator();
        // The period counts from this run, not from minute boundaries; onPause stops it with
        // removeCallbacks.
        fragment.handler.postDelayed(this, 60000);
    }

    MinuteTicker(AbstractCalendarFragment fragment) {
        this.fragment = fragment;
        this.time = TimeProviderHolder.provider.getCurrentTime();
    }
}
