/*
 * Broadcast receiver that tells the navigation drawer header to reload its profile on every
 * intent, whatever that intent contains.
 */
package com.telnetro.ecal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HeaderUpdateReceiver extends BroadcastReceiver {
    final NavigationDrawerHeaderView header;

    HeaderUpdateReceiver(NavigationDrawerHeaderView header) {
        this.header = header;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        header.refreshProfile();
    }
}
