/*
 * Passes every typed or submitted search text to EventListFragment.applyQuery and then refreshes
 * the host. Returning true marks each callback as handled.
 */
package com.telnetro.ecal;

import android.support.v7.widget.SearchView;

final class QueryTextListener implements SearchView.OnQueryTextListener {
    final EventListFragment fragment;

    QueryTextListener(EventListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        fragment.applyQuery(s);
        fragment.refreshHost();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        fragment.applyQuery(s);
        fragment.refreshHost();

        return true;
    }
}
