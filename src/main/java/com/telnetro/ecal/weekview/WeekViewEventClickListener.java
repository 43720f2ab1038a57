/*
 * Turns taps and long presses on timed event views into the WeekView's item click and long-click
 * callbacks. The event's column is passed as the position and its itemId as the id, both read from
 * EventLayoutParams.
 */
package com.telnetro.ecal.weekview;

import android.view.View;
import android.widget.AdapterView;

final class WeekViewEventClickListener
implements android.view.View.OnClickListener,
android.view.View.OnLongClickListener
{
    final WeekView weekView;

    WeekViewEventClickListener(WeekView weekview)
    {
        this.weekView = weekview;
    }

    @Override
    public final void onClick(View v)
    {
        WeekView weekView1 = weekView;
        AdapterView.OnItemClickListener onitemclicklistener = weekView1.getOnItemClickListener();
        if(onitemclicklistener != null)
        {
            // The cast fails with ClassCastException for any child without EventLayoutParams.
            // Unlike the all-day listener, no selected view is recorded.
            EventLayoutParams layoutParams = (EventLayoutParams)v.getLayoutParams();
            onitemclicklistener.onItemClick(weekView1, v, layoutParams.column, layoutParams.itemId);
        }
    }

    @Override
    public final boolean onLongClick(View v)
    {
        WeekView weekView1 = weekView;
        AdapterView.OnItemLongClickListener onitemlongclicklistener = weekView1.getOnItemLongClickListener();
        if(onitemlongclicklistener == null)
        {
            // False leaves the long press unconsumed when no listener is set.
            return false;
        } else
        {
            EventLayoutParams layoutParams = (EventLayoutParams)v.getLayoutParams();
            return onitemlongclicklistener.onItemLongClick(weekView1, v, layoutParams.column, layoutParams.itemId);
        }
    }
}
