/*
 * Switches EventListFragment into and out of search mode as the search action item expands and
 * collapses. Expanding saves a copy of the loaded events and the current mode, sets mode 2 with an
 * empty query, and clears both lists. Collapsing restores the mode, puts the saved events back
 * into both adapters, and resets the shared scroll listener. Both callbacks refresh the host and
 * return true, so the item goes ahead and expands or collapses.
 */
package com.telnetro.ecal;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;

final class ExpandCollapseListener implements MenuItemCompat.OnActionExpandListener {
    final EventListFragment fragment;

    ExpandCollapseListener(EventListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The searching guard makes repeated calls harmless. The prior mode is kept so that the
     * collapse can restore it.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        if (!fragment.searching) {
            fragment.searching = true;
            // The empty query makes the first non-empty text count as a change in applyQuery.
            fragment.query = "";
            // a copy: each load refills events in place
            fragment.savedEvents = new ArrayList<>(fragment.events);
            fragment.previousMode = fragment.mode;
            fragment.mode = 2;

            fragment.detailedAdapter.clear();
            fragment.defaultAdapter.clear();
        }
        fragment.refreshHost();
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // A collapse without a prior expand only refreshes the host.
        if (fragment.searching) {
            fragment.searching = false;
            fragment.mode = fragment.previousMode;

            // Reshow events
            int startDay = TimeProviderHolder.provider.getTodayJulianDay();
            // Computed after the mode is restored, so the load position matches the restored mode
            // rather than search.
            int loadDay = fragment.computeLoadPosition();
            fragment.defaultAdapter.setEvents(startDay, loadDay, fragment.savedEvents);
            fragment.detailedAdapter.setEvents(startDay, loadDay, fragment.savedEvents);
            // Cleared so the next search takes a fresh copy.
            fragment.savedEvents = null;

            fragment.refreshListener.resetScrollState();
        }
        fragment.refreshHost();
        return true;
    }
}
