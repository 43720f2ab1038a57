/*
 * Callback receiving the loaded event list for a given julian day.
 */
package com.telnetro.ecal.agendaview;

import com.telnetro.ecal.EventInfo;

import java.util.List;

public interface DayEventsListener {
    public void onEventsLoaded(int julianDay, List<? extends EventInfo> eventsByDay);
}
