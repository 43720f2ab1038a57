/*
 * Passes event clicks from the daily events view, with the clicked view, on to the fragment's
 * openEvent; onViewCreated installs it on dailyEvents.
 */
package com.telnetro.ecal.agendaview;

import android.view.View;

import com.telnetro.ecal.EventInfo;

final class EventClickListener implements OnCalendarItemClickListener {
    final AbstractAgendaFragment fragment;

    EventClickListener(AbstractAgendaFragment abstractAgendaFragment) {
        fragment = abstractAgendaFragment;
    }

    @Override
    public final void onEventClick(View view, EventInfo eventInfo) {
        fragment.openEvent(eventInfo, view);
    }
}
