package com.telnetro.ecal.weekview;

public interface EventDragListener
{
    /**
     * Returning true makes the week view suppress the next touch.
     */
    boolean onEventDragged(int julianDay, int minutes, int day, int precision);
}
