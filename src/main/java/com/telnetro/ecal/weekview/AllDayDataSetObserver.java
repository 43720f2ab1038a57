/*
 * Reloads the all-day week view when its adapter data either changes or is invalidated, so both
 * signals lead to the same full refresh of the strip.
 */
package com.telnetro.ecal.weekview;

import android.database.DataSetObserver;

final class AllDayDataSetObserver extends DataSetObserver
{
    final AllDayWeekView allDayView;

    AllDayDataSetObserver(AllDayWeekView adwv)
    {
        super();
        this.allDayView = adwv;
    }

    @Override
    public final void onChanged() {
        allDayView.reloadEvents();
    }

    @Override
    public final void onInvalidated() {
        allDayView.reloadEvents();
    }
}
