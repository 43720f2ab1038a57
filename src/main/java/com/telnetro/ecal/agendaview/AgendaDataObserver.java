/*
 * Relays adapter change notifications to the static AgendaView.onDataSetChanged for its view;
 * invalidation keeps the default DataSetObserver behaviour.
 */
package com.telnetro.ecal.agendaview;

import android.database.DataSetObserver;

final class AgendaDataObserver extends DataSetObserver {
    final AgendaView view;

    AgendaDataObserver(AgendaView agendaView) {
        view = agendaView;
    }

    @Override
    public final void onChanged() {
        AgendaView.onDataSetChanged(view);
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
    }
}
