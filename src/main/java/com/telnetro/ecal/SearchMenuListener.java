/*
 * Lets the search action expand normally and finishes SearchActivity when it collapses, so closing
 * the search closes the screen.
 */
package com.telnetro.ecal;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

final class SearchMenuListener implements MenuItemCompat.OnActionExpandListener {
    final SearchActivity activity;

    SearchMenuListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        activity.finish();
        return true;
    }
}
