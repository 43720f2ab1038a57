/*
 * Makes the month grid's selected day follow the event list as it scrolls: the day of the topmost
 * visible entry becomes the selection. When the fragment has scrolled the list itself, it sets
 * ignoreScroll, and the next scroll callback only clears that flag instead of reselecting a day.
 */
package com.telnetro.ecal.monthview;

import android.widget.AbsListView;

import com.telnetro.ecal.eventsadapter.EventListEntry;

final class MonthScrollListener implements AbsListView.OnScrollListener {
    final MonthViewFragment fragment;

    MonthScrollListener(MonthViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(final AbsListView absListView, final int i) {
    }

    @Override
    public void onScroll(final AbsListView absListView, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {
        if (fragment.adapter.getCount() > 0) {
            if (!fragment.ignoreScroll) {
                EventListEntry item = fragment.adapter.getEvent(firstVisibleItem);
                if (fragment.tappedJulianDay != item.julianDay) {
                    fragment.selectDay(item.julianDay);
                }
            } else {
                fragment.ignoreScroll = false;
            }
        }
    }
}
