/*
 * Broadcast receiver that follows calendar sync. A starting broadcast only logs a message, while a
 * done broadcast stops the activity's refresh indicator if it is running and logs completion;
 * other actions are ignored.
 */
package com.telnetro.ecal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class SyncStatusReceiver extends BroadcastReceiver {

    private final EcalActivity activity;

    SyncStatusReceiver(final EcalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.telnetro.ecal.BROADCAST_SYNC_STARTING".equals(action)) {
            Log.d("ecal", activity.getString(R.string.syncing_calendars));
        } else if ("com.telnetro.ecal.BROADCAST_SYNC_DONE".equals(action)) {
            // setRefreshing(false) is called only while the indicator reports it is refreshing.
            if (activity.refreshView.refreshing) {
                activity.refreshView.setRefreshing(false);
            }
            Log.d("ecal", activity.getString(R.string.sync_finished));
        }
    }
}
