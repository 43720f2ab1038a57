package com.telnetro.ecal;

import java.util.List;

/**
 * Hands the events that the watch received to its pager, on the UI thread.
 */
final class EventsUpdateRunnable implements Runnable {
    final MainActivity activity;
    final List<CalendarEvent> events;

    EventsUpdateRunnable(final MainActivity activity, final List<CalendarEvent> events) {
        this.activity = activity;
        this.events = events;
    }

    @Override
    public final void run() {
        activity.adapter.setEvents(events, false);
    }
}
