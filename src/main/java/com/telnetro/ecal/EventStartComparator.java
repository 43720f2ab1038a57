package com.telnetro.ecal;

import java.util.Comparator;

/**
 * Orders the watch's events by start time, earliest first.
 */
final class EventStartComparator implements Comparator<CalendarEvent> {
    final MainActivity activity;

    EventStartComparator(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(final CalendarEvent e1, final CalendarEvent e2) {
        return Long.compare(e1.getStart(), e2.getStart());
    }
}
