/*
 * Reloads the week view's events on both a data change and an invalidation from its adapter.
 */
package com.telnetro.ecal.weekview;

import android.database.DataSetObserver;

final class WeekViewDataObserver extends DataSetObserver
{
    final WeekView weekView;

    WeekViewDataObserver(WeekView wv)
    {
        super();
        this.weekView = wv;
    }

    @Override
    public final void onChanged() {
        weekView.reloadEvents();
    }

    @Override
    public final void onInvalidated() {
        weekView.reloadEvents();
    }
}
