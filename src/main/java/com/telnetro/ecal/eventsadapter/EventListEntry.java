package com.telnetro.ecal.eventsadapter;

import com.telnetro.ecal.EventInfo;

public final class EventListEntry {

	public boolean allDay;

	public boolean selected;

	public int eventColor;

	public EventInfo event;
	public String timeText;
	public String dayLabel;

	/**
	 * Throws NullPointerException when event is null. Example output: "Lunch:12:00:Today".
	 */
	@Override
	public final String toString() {
		return event.getEventTitle() + ":" + timeText + ":" + dayLabel;
	}
}
