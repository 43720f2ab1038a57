/*
 * Receives event lists loaded for a pager page, identified by page index.
 */
package com.telnetro.ecal.agendaview;

import com.telnetro.ecal.EventInfo;

import java.util.List;

public interface PageDataListener {
    public int getPageIndex();
    public void onPageDataLoaded(int page, List<? extends EventInfo> data);
}
