/*
 * Puts a ListView behind the WeekListHost interface, with each method calling the matching
 * ListView method. A few settings are fixed here rather than passed in: single choice mode, always
 * checking rather than unchecking, and a friction of 0.2.
 */
package com.telnetro.ecal.weekview;

import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

public final class ListViewWrapper
implements WeekListHost
{
    final WeekPresenter controller;
    private ListView listView;

    public ListViewWrapper(WeekPresenter ctrl, ListView lv)
    {
        this.controller = ctrl;
        listView = lv;
    }

    @Override
    public final ViewTreeObserver getViewTreeObserver()
    {
        return listView.getViewTreeObserver();
    }

    @Override
    public final int getWidth()
    {
        return listView.getWidth();
    }

    @Override
    public final void setAdapter(WeekListAdapter adapter)
    {
        listView.setAdapter(adapter);
    }

    @Override
    public final void setChoiceMode()
    {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public final void checkItem(int position)
    {
        // Only ever checks the item. Under single choice mode this unchecks the previously checked
        // one.
        listView.setItemChecked(position, true);
    }

    @Override
    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        listView.setOnItemClickListener(listener);
    }

    @Override
    public final void smoothScrollTo(int yLocation)
    {
        // ListView treats the argument as an adapter position, not a pixel offset, despite the
        // parameter name.
        listView.smoothScrollToPosition(yLocation);
    }

    @Override
    public final void setSelection(int position)
    {
        listView.setSelection(position);
    }

    @Override
    public final void setFriction()
    {
        // A fixed friction of 0.2 is applied to fling scrolling.
        listView.setFriction(.2f);
    }
}
