/*
 * Holds detached timed-event views for reuse, keyed by view type, plus a keyed set of transient
 * views that recycleTransientViews moves back into scrap. makeKey builds the int keys.
 */
package com.telnetro.ecal.weekview;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class ViewRecycler
{
    SparseArray<List<View>> scrapViews;
    SparseArray<View> transientViews;
    int viewTypeCount;

    public ViewRecycler()
    {
        scrapViews = new SparseArray<List<View>>();
        transientViews = new SparseArray<View>();
    }

    final void addScrapView(int viewType, View scrap)
    {
        List<View> view_list = scrapViews.get(viewType);
        if(view_list == null)
        {
            view_list = new ArrayList<View>();
            scrapViews.put(viewType, view_list);
        }
        view_list.add(scrap);
    }

    // Packs the low 16 bits of both values into one key, the first in the high half.
    static int makeKey(int a, int b)
    {
        int i = 0xffff & a;
        int j = 0xffff & b;
        // For a=1 and b=2 the result is 1<<16|2 = 65538. Values above 0xFFFF lose their high bits,
        // so a=65537 packs the same as a=1.
        return i << 16 | j;
    }

    public final void recycleTransientViews(WeekView event_container)
    {
        // The loop walks backwards so that removing the current key does not shift indices still
        // to be visited.
        for(int i = -1 + transientViews.size(); i >= 0; i--)
        {
            SparseArray<View> sparsearray = transientViews;
            int key = sparsearray.keyAt(i);
            View view = sparsearray.get(key);
            transientViews.remove(key);
            // Each transient view must carry EventLayoutParams; its viewType picks the scrap
            // bucket.
            int l = ((EventLayoutParams)view.getLayoutParams()).viewType;
            addScrapView(l, view);
            // removeViewInLayout detaches the view without requesting another layout pass.
            event_container.removeViewInLayout(view);
        }

    }
}
