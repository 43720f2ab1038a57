/*
 * Delivers a day's loaded events to a daily list's EventsAdapter, but only for the day it was
 * created with, e.g. a listener for 2460010 ignores 2460011. The adapter is held weakly, so a
 * still-registered listener does not keep it reachable; once collected, deliveries are dropped.
 */
package com.telnetro.ecal.agendaview;

import java.lang.ref.WeakReference;
import java.util.List;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.EventsAdapter;

public final class WeakDayEventsListener
        implements DayEventsListener
{
    private final WeakReference<EventsAdapter> eventsAdapter;
    private int julianDay;

    public WeakDayEventsListener(EventsAdapter eventsAdapter, int julianDay) {
        this.julianDay = julianDay;
        this.eventsAdapter = new WeakReference<EventsAdapter>(eventsAdapter);
    }

    @Override
    public final void onEventsLoaded(int julianDay, List<? extends EventInfo> eventsForDay) {
        if (julianDay == this.julianDay) {
            EventsAdapter eventsAdapter = this.eventsAdapter.get();
            if (eventsAdapter != null) {
                eventsAdapter.setEvents(julianDay, julianDay, eventsForDay);
            }
        }
    }
}
