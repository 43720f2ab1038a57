/*
 * Applies a date picked in the date picker to the event's start or end, chosen by which date view
 * opened the picker.
 */
package com.telnetro.ecal.eventeditor;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.TimeProviderHolder;

final class DateSetListener implements com.android.datetimepicker.date.DatePickerDialog.OnDateSetListener {
    DateSetListener(EventEditorFragment eventEditorFragment) {
        fragment = eventEditorFragment;
    }

    private final EventEditorFragment fragment;

    @Override
    public final void onDateSet(int i, int i2, int i3) {
        if (fragment.pendingPickerEventId == R.id.eventDateTo) {
            fragment.now.set(i3, i2, i);
            // All-day end dates are shown one day early by DateTimeClickListener, so a day is
            // added back; picking the 10th stores the 11th.
            if (fragment.event.allDay) {
                fragment.now.setJulianDay(1 + TimeProviderHolder.provider.getJulianDayOfTime(fragment.now, false));
            }
            // The end keeps its current hour and minute and takes only the new date.
            fragment.updateEndTime(fragment.endTime.minute, fragment.endTime.hour, fragment.now.monthDay, fragment.now.month, fragment.now.year);
        } else if (fragment.pendingPickerEventId == R.id.eventDateFrom) {
            fragment.updateStartTime(fragment.startTime.minute, fragment.startTime.hour, i3, i2, i);
        }
    }
}
