/*
 * Implemented by the agenda fragment: supplies cached events for a day and is told which day the
 * daily view shows.
 */
package com.telnetro.ecal.agendaview;

import com.telnetro.ecal.EventInfo;

import java.util.List;

public interface DayEventsSource {
    public void onDaySelected(int julianDay);
    public List<EventInfo> getEventsForDay(int julianDay);
}
