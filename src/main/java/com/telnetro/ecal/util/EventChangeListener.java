/*
 * Callbacks through which CalendarEventMover reports a written change or asks for a refresh.
 */
package com.telnetro.ecal.util;

public interface EventChangeListener {
    void onEventChanged();
    void onRefreshRequested();
}
