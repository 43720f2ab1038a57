/*
 * Callback for a click on an event item, given the clicked view and its event.
 */
package com.telnetro.ecal.agendaview;

import android.view.View;

import com.telnetro.ecal.EventInfo;

public interface OnCalendarItemClickListener {
    public void onEventClick(final View agendaItem, EventInfo eventInfo);
}
