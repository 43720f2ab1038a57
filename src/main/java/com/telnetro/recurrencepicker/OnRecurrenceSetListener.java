package com.telnetro.recurrencepicker;

/**
 * Gets the recurrence rule picked in the {@link RecurrencePickerDialog}: an RRULE value such as
 * "FREQ=WEEKLY;BYDAY=MO", or null for an event that does not repeat.
 */
public interface OnRecurrenceSetListener {
    void onRecurrenceSet(String rrule);
}
