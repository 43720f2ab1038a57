/*
 * Reloads the all-day week view each time its adapter reports a change. Invalidation keeps
 * DataSetObserver's empty default, so it triggers no reload here.
 */
package com.telnetro.ecal.weekview;

import android.database.DataSetObserver;

final class AllDayContentObserver extends DataSetObserver
{
    final AllDayWeekView allDayView;

    AllDayContentObserver(AllDayWeekView adwv)
    {
        super();
        this.allDayView = adwv;
    }

    @Override
    public final void onChanged() {
        // Every change reloads all events, even for a one-item edit.
        allDayView.reloadEvents();
    }
}
