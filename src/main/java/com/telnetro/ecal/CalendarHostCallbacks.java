/*
 * Contract the hosting activity must implement. AbstractCalendarFragment casts its activity to it
 * and routes event display, receiver registration, event reloads, day selection and the selected
 * time through it.
 */
package com.telnetro.ecal;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import java.util.List;

public interface CalendarHostCallbacks {

    //View related
    void showEventDetails(EventInfo event, View view);
    void addBackPressConsumer(BackPressConsumer backPressConsumer);
    void startMoveSelection(SelectionListener selectionListener);
    void startAddSelection(SelectionListener selectionListener);
    /**
     * These have the same signatures as the Context methods, so an Activity satisfies both without
     * extra code.
     */
    Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);
    void unregisterReceiver(BroadcastReceiver receiver);
    void clearAddSelection();

    //Data related
    void setEvents(List<EventInfo> events);
    void reloadEvents();

    //Action related
    void selectJulianDay(int julianDay);
    boolean hasSelection();
    void clearSelection();

    //State related
    long getSelectedTime();
}
