/*
 * Opens a time picker for the start and end time views and a date picker for any other view, both
 * pre-filled from the fragment's start or end time. The clicked view's id is saved in
 * pendingPickerEventId, and the shared set listeners read it to decide which value the pick
 * changes.
 */
package com.telnetro.ecal.eventeditor;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.TimeZone;

final class DateTimeClickListener implements View.OnClickListener {
    DateTimeClickListener(EventEditorFragment eventEditorFragment) {
        fragment = eventEditorFragment;
    }

    private final EventEditorFragment fragment;

    @Override
    public final void onClick(View view) {
        TextView textView = (TextView)view;
        if (textView == fragment.timeToView || textView == fragment.timeFromView) {
            fragment.pendingPickerEventId = view.getId();
            // True for the end time view; the start time view gets startTime.
            boolean top = textView == fragment.timeToView;
            EventEditorFragment.TimeZoneUnawareTime time;
            if (top) {
                time = fragment.endTime;
            } else {
                time = fragment.startTime;
            }
            boolean is24HourFormat = DateFormat.is24HourFormat(fragment.getHostContext());
            String defaultTimeZone = TimeZone.getDefault().getID();
            // Show the time in the device's time zone when the event uses another one
            if (fragment.timeZone != null && !fragment.timeZone.equals(defaultTimeZone)) {
                time = time.convertTimeZone(fragment.timeZone, defaultTimeZone);
            }
            com.android.datetimepicker.time.TimePickerDialog.newInstance(fragment.timeSetListener, time.hour, time.minute, is24HourFormat)
                    .show(fragment.getFragmentManager(), "_timePicker");
        } else {
            // Any view that is not a time view lands here; only dateToView selects the end time.
            fragment.pendingPickerEventId = view.getId();
            boolean endDate = textView == fragment.dateToView;
            EventEditorFragment.TimeZoneUnawareTime time;
            if (endDate) {
                time = fragment.endTime;
            } else {
                time = fragment.startTime;
            }
            // An all-day end is shown one day earlier than stored: a stored end on the 11th shows
            // the 10th, and DateSetListener adds the day back.
            if (fragment.event.allDay && endDate) {
                EventEditorFragment.TimeZoneUnawareTime time2 = new EventEditorFragment.TimeZoneUnawareTime();
                time2.setJulianDay(time.getJulianDay() - 1);
                time = time2;
            }
            int year = time.year;
            int month = time.month;
            int day = time.monthDay;
            com.android.datetimepicker.date.DatePickerDialog.newInstance(fragment.dateSetListener, year, month, day)
                    .show(fragment.getFragmentManager(), "_datePicker");
        }
    }
}
