package com.telnetro.ecal;

import android.support.v7.widget.cn;

final class QueryTextListener implements cn {
    final EventListFragment fragment;

    QueryTextListener(EventListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Both callbacks apply the text and refresh the host, and both return true.
     */
    @Override
    public boolean a(String s) {
        fragment.applyQuery(s);
        fragment.refreshHost();

        return true;
    }

    @Override
    public boolean b(String s) {
        fragment.applyQuery(s);
        fragment.refreshHost();

        return true;
    }
}
