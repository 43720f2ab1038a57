/*
 * Applies a time picked in the dialog to whichever field the fragment marked as pending, keeping
 * that field's date.
 */
package com.telnetro.ecal.eventeditor;

import com.telnetro.ecal.R;

import java.util.TimeZone;

/**
 * Applies a picked time to the start or end time of the EventEditorFragment.
 */
final class EventEditorTimeSetListener
        implements com.android.datetimepicker.time.TimePickerDialog.OnTimeSetListener
{
    final EventEditorFragment fragment;

    EventEditorTimeSetListener(final EventEditorFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onTimeSet(int hourOfDay, int minute)
    {
        final String thisTimeZone = TimeZone.getDefault().getID();

        // convert the picked time into the event's time zone
        if (fragment.timeZone != null && !fragment.timeZone.equals(thisTimeZone))
        {
            // originalStartTime serves as scratch. It takes the pending field's full date and
            // time, then the picked hour and minute, so the conversion works on the right day.
            if (fragment.pendingPickerEventId == R.id.eventTimeTo)
            {
                fragment.originalStartTime.copyFrom(fragment.endTime);
            } else if (fragment.pendingPickerEventId == R.id.eventTimeFrom)
            {
                fragment.originalStartTime.copyFrom(fragment.startTime);
            } else
            {
                // With no pending start or end field, the pick is dropped.
                return;
            }

            fragment.originalStartTime.hour = hourOfDay;
            fragment.originalStartTime.minute = minute;

            final EventEditorFragment.TimeZoneUnawareTime targetHourMinute = fragment.originalStartTime
                .convertTimeZone(thisTimeZone, fragment.timeZone);
            // Only the converted hour and minute are used; the date below still comes from the
            // stored field.
            hourOfDay = targetHourMinute.hour;
            minute = targetHourMinute.minute;
        }

        if (fragment.pendingPickerEventId == R.id.eventTimeTo)
        {
            // Arguments run minute first, then hour, followed by the unchanged day, month and year
            // of the current end time.
            this.fragment.updateEndTime(
                minute,
                hourOfDay,
                fragment.endTime.monthDay, fragment.endTime.month, fragment.endTime.year);
        } else if (fragment.pendingPickerEventId == R.id.eventTimeFrom)
        {
            this.fragment.updateStartTime(
                minute,
                hourOfDay,
                fragment.startTime.monthDay, fragment.startTime.month, fragment.startTime.year);
        }
    }
}
