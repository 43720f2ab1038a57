/*
 * Handles a click on an attendee row's delete button by reading the attendee from the button's tag
 * and passing it to the adapter's listener. With no listener set, the click does nothing.
 */
package com.telnetro.ecal.eventeditor;

import android.view.View;

import com.telnetro.ecal.EditableCalendarEvent;

final class AttendeeDeleteClickListener implements View.OnClickListener {

	private final AttendeeAdapter attendeeAdapter;

	AttendeeDeleteClickListener(AttendeeAdapter attendeeAdapter) {
		this.attendeeAdapter = attendeeAdapter;
	}

	@Override
	public void onClick(View v) {

		if (this.attendeeAdapter.listener != null) {
			final EditableCalendarEvent.Attendee attendee = (EditableCalendarEvent.Attendee) v.getTag();
			this.attendeeAdapter.listener.onAttendeeDelete(attendee);
		}
	}
}
