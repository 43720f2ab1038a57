package com.telnetro.ecal;

import android.support.v7.widget.cn;

final class SearchQueryListener implements cn {

    final SearchActivity activity;

    SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Both callbacks set the query. Only a reports the event as handled.
     */
    @Override
    public boolean a(String query) {
        activity.setQuery(query);
        return true;
    }

    @Override
    public boolean b(String query) {
        activity.setQuery(query);
        return false;
    }
}
