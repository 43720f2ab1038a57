/*
 * Routes the fragment's local broadcasts. Day jumps and event focus both notify the fragment and
 * then ask the host to select the day, while the discard action resets the scroll state.
 */
package com.telnetro.ecal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CalendarActionReceiver extends BroadcastReceiver {

    final AbstractCalendarFragment fragment;

    CalendarActionReceiver(AbstractCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch(intent.getAction()) {
            default:
                break;
            case "com.telnetro.ecal.ACTION_JUMP_TO_DAY":
                // A missing extra gives -1, which is passed unchanged to both calls.
                int julianDay = intent.getIntExtra("com.telnetro.ecal.EXTRA_JULIAN_DAY", -1);
                fragment.onDayJumped(julianDay);
                fragment.goToJulianDay(julianDay);
                break;
            case "com.telnetro.ecal.ACTION_FOCUS_EVENT":
                int jd = intent.getIntExtra("com.telnetro.ecal.EXTRA_JULIAN_DAY", -1);
                long eventId = intent.getLongExtra("com.telnetro.ecal.EXTRA_EVENT_ID", -1);
                fragment.onDayJumped(jd);
                fragment.goToJulianDay(jd);
                break;
            // Matches the exact string the fragment registers in onResume, so the two must change
            // together.
            case "con.telnetro.ecal.ACTION_DISCARD_SELECTION":
                fragment.resetScrollState();
                break;
        }
    }
}
