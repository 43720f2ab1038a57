/*
 * Reacts to the navigation drawer opening and closing on behalf of a NavigationDrawerFragment, and
 * acts only while that fragment is added. Closing refreshes the options menu and launches any
 * intent the fragment left pending, with no transition animation. Opening records, once, that the
 * user has seen the drawer, both in the fragment and in default shared preferences, then refreshes
 * the menu.
 */
package com.telnetro.ecal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class DrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    DrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // getActivity() is null while the fragment is not added, so both callbacks check isAdded
        // first.
        if (fragment.isAdded()) {
            fragment.getActivity().invalidateOptionsMenu();

            // Start pending intent
            if (fragment.pendingIntent != null) {
                fragment.getActivity().startActivity(fragment.pendingIntent);
                fragment.getActivity().overridePendingTransition(0, 0);
                // Cleared after launching so a later close does not start the same intent again.
                fragment.pendingIntent = null;
            }
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (fragment.isAdded()) {
            if (!fragment.drawerLearned) {
                NavigationDrawerFragment.markDrawerLearned(fragment);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                prefs.edit().putBoolean("navigation_drawer_learned", true).apply();
            }
            fragment.getActivity().invalidateOptionsMenu();
        }
    }
}
