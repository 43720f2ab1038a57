/*
 * Scroll listener for the event lists that loads 15 more days on request, except in fixed-range
 * mode 3.
 */
package com.telnetro.ecal;

final class RefreshCallback extends EndlessScrollListener {
    final EventListFragment fragment;

    RefreshCallback(EventListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        if (fragment.mode != 3) {
            fragment.loadMore();
        }
    }
}
