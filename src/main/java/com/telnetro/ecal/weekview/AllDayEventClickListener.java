/*
 * Turns taps and long presses on all-day event views into the owning AllDayWeekView's item click
 * and long-click callbacks. The item's position and id come from the view's AllDayLayoutParams.
 */
package com.telnetro.ecal.weekview;

import android.view.View;
import android.widget.AdapterView;

final class AllDayEventClickListener implements View.OnClickListener, View.OnLongClickListener
{
    final AllDayWeekView allDayView;

    AllDayEventClickListener(AllDayWeekView adwv)
    {
        this.allDayView = adwv;
    }

    @Override
    public final void onClick(View v)
    {
        AllDayWeekView all_day_view = this.allDayView;
        AdapterView.OnItemClickListener listener = all_day_view.getOnItemClickListener();
        // The tapped view is recorded as selected before the listener check, so the selection
        // updates even when no listener is set.
        all_day_view.selectedView = v;
        if(listener != null)
        {
            // Assumes every clicked child carries AllDayLayoutParams; any other params type throws
            // ClassCastException.
            AllDayLayoutParams p = (AllDayLayoutParams)v.getLayoutParams();
            // sortKey is passed as the adapter position and itemId as the row id.
            listener.onItemClick(all_day_view, v, p.sortKey, p.itemId);
            return;
        }
    }

    @Override
    public final boolean onLongClick(View v)
    {
        AllDayWeekView all_day_view = this.allDayView;
        AdapterView.OnItemLongClickListener listener = all_day_view.getOnItemLongClickListener();
        if(listener == null)
        {
            // Returning false leaves the long press unconsumed, so normal click handling can still
            // run.
            return false;
        } else
        {
            AllDayLayoutParams p = (AllDayLayoutParams)v.getLayoutParams();
            boolean flag = listener.onItemLongClick(all_day_view, v, p.sortKey, p.itemId);
            return flag;
        }
    }
}
