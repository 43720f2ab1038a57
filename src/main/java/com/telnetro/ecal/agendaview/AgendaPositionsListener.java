/*
 * Forwards day-position changes of the current agenda page to the fragment's day header, if there
 * is one. The header gets the current adapter's firstJulianDay and firstJulianDay + 7 with no
 * today index; the reported firstDay, lastDay and todayIndex are not used.
 */
package com.telnetro.ecal.agendaview;

import com.telnetro.ecal.OnScrollChangedListener;
import com.telnetro.ecal.SimpleDayHeader;

final class AgendaPositionsListener implements OnScrollChangedListener {
    final AbstractAgendaFragment fragment;

    AgendaPositionsListener(AbstractAgendaFragment abstractAgendaFragment) {
        fragment = abstractAgendaFragment;
    }

    @Override
    public final void onRangeChanged(int firstDay, int lastDay, int todayIndex, int columnLeftOffset, int[] dayPositions) {
        SimpleDayHeader dayHeader = fragment.dayHeader;
        if (dayHeader != null) {
            AgendaAdapter adapter = (AgendaAdapter) fragment.agendaView.getAdapter();
            dayHeader.onRangeChanged(adapter.firstJulianDay, adapter.firstJulianDay + 7, -1, columnLeftOffset, dayPositions);
        }
    }


}
