/*
 * Receives the attendee whose delete button was clicked in AttendeeAdapter.
 */
package com.telnetro.ecal.eventeditor;

import com.telnetro.ecal.EditableCalendarEvent;

public interface AttendeeDeleteListener {

	void onAttendeeDelete(EditableCalendarEvent.Attendee attendee);
}
