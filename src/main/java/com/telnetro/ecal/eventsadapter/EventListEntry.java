package com.telnetro.ecal.eventsadapter;

import com.telnetro.ecal.EventInfo;

public final class EventListEntry {

	public boolean allDay;

	public boolean selected;

	/** The Julian day of the row. */
	public int julianDay;

	public boolean today;

	public EventInfo event;
	public String timeText;
	public String dayLabel;
	public String startTime;
	public String endTime;
	/** Shown instead of the times on the days inside a multi-day event. */
	public String allDayLabel;

	/**
	 * Throws NullPointerException when event is null. Example output: "Lunch:12:00:Today".
	 */
	@Override
	public final String toString() {
		return event.getEventTitle() + ":" + timeText + ":" + dayLabel;
	}
}
