package com.telnetro.ecal;

import android.support.v7.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {

    final SearchActivity activity;

    SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Both callbacks set the query. Only the submit reports the event as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.setQuery(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        activity.setQuery(query);
        return false;
    }
}
