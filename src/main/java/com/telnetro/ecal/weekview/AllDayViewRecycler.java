/*
 * Holds detached all-day event views in lists keyed by view type so they can be reused later.
 * setViewTypeCount drops every stored view, because the old type keys may not match the new count.
 */
package com.telnetro.ecal.weekview;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class AllDayViewRecycler
{
    SparseArray<List<View>> scrapViews;
    SparseArray<View> transientViews;
    int viewTypeCount;

    public AllDayViewRecycler()
    {
        scrapViews = new SparseArray<List<View>>();
        transientViews = new SparseArray<View>();
    }

    final void setViewTypeCount(int viewTypeCount)
    {
        // Scrap views from before the change are discarded and not reused.
        scrapViews.clear();
        this.viewTypeCount = viewTypeCount;
    }

    final void addScrapView(int viewType, View scrap)
    {
        // The list for a view type is created lazily on its first add, and duplicates are not
        // filtered.
        List<View> view_list = scrapViews.get(viewType);
        if(view_list == null)
        {
            view_list = new ArrayList<View>();
            scrapViews.put(viewType, view_list);
        }
        view_list.add(scrap);
    }
}
