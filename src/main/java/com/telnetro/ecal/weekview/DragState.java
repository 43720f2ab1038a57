package com.telnetro.ecal.weekview;

import com.telnetro.ecal.EventInfo;

/**
 * The local state of an event drag: the event, whether it is dragged in the all-day strip, and
 * where it was grabbed (minutes from the first day shown, or the days from the item's first day).
 */
final class DragState {
    EventInfo event;
    boolean allDay;
    int minutes;
    int dayOffset;
}
