/*
 * Passes an item click on to WeekPresenter with only the item id. The adapter view, clicked view
 * and position are dropped.
 */
package com.telnetro.ecal.weekview;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickForwarder implements android.widget.AdapterView.OnItemClickListener
{
    final WeekPresenter controller;

    ItemClickForwarder(WeekPresenter ctrl)
    {
        this.controller = ctrl;
    }

    @Override
    public final void onItemClick(AdapterView<?> adv, View v, int pos, long id)
    {
        controller.onItemClick(id);
    }
}
