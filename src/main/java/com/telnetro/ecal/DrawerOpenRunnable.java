/*
 * A Runnable that re-syncs the fragment's drawer toggle indicator with the drawer's current open
 * or closed state.
 */
package com.telnetro.ecal;

final class DrawerOpenRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    DrawerOpenRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
