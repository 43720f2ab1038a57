/*
 * Turns a picked clock time into the event's travel time: the minutes from that time on the start
 * day to the event start.
 */
package com.telnetro.ecal.eventeditor;

import android.widget.Toast;

import com.telnetro.ecal.R;

final class TimeSetListener implements com.android.datetimepicker.time.TimePickerDialog.OnTimeSetListener {
    TimeSetListener(EventEditorFragment eventEditorFragment) {
        fragment = eventEditorFragment;
    }

    private final EventEditorFragment fragment;

    @Override
    public final void onTimeSet(int hours, int minutes) {
        EventEditorFragment.TimeZoneUnawareTime time = fragment.originalStartTime;
        // originalStartTime is used as scratch space. It is set from dtStart and then given the
        // picked hour and minute, so its previous value is lost.
        time.setFromMillis(fragment.event.dtStart, fragment.event.allDay, fragment.event.timezone);
        time.minute = minutes;
        time.hour = hours;
        long travelStartMillis = time.toMillis(fragment.timeZone);
        // A picked time later than the start shows a toast and leaves travelTime unchanged.
        if (travelStartMillis > fragment.event.dtStart) {
            Toast.makeText(fragment.getHostContext(), R.string.travel_time_after_event_start_toast_text, 0).show();
            return;
        }
        // For example, a start of 09:00 and a pick of 08:15 give 2,700,000 ms, which divided by
        // 60000 is 45 minutes.
        fragment.event.travelTime = (int) ((fragment.event.dtStart - travelStartMillis) / 60000L);
        fragment.updateTravelTimeText();
    }
}
