package com.telnetro.ecal;

import android.view.MenuItem;

final class SearchMenuListener implements android.support.v4.view.ay {
    final SearchActivity activity;

    SearchMenuListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a(MenuItem menuItem) {
        // Returns true and changes nothing.
        return true;
    }

    @Override
    public boolean b(MenuItem menuItem) {
        // Finishing the activity is the only response here.
        activity.finish();
        return true;
    }
}
