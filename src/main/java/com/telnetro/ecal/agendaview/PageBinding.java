/*
 * Ties one pager page index to that page's AgendaAdapter. The fragment offers every neighbour load
 * to all registered bindings, and only the binding whose index matches the delivered page applies
 * it.
 */
package com.telnetro.ecal.agendaview;

import com.telnetro.ecal.EventInfo;

import java.util.List;

final class PageBinding implements PageDataListener{
    final AbstractAgendaFragment fragment;
    private AgendaAdapter adapter;
    int pageIndex;

    protected PageBinding(AbstractAgendaFragment abstractAgendaFragment, int pageIndex, AgendaAdapter agendaAdapter) {
        fragment = abstractAgendaFragment;
        adapter = agendaAdapter;
        this.pageIndex = pageIndex;
    }

    @Override
    public final int getPageIndex() {
        return pageIndex;
    }

    @Override
    public final void onPageDataLoaded(int page, List<? extends EventInfo> data) {
        // Null data is skipped, so the adapter keeps the events it already has.
        if (page == pageIndex) {
            if (data != null) {
                adapter.setEvents(data);
            }
        }
    }
}
