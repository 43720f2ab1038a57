/*
 * Runnable run on the receiver's worker thread; it creates a plain WearService object, not a
 * started service, and calls syncEvents with the receiver's context, so the blocking sync runs on
 * that thread.
 */
package com.telnetro.ecal.wearable;

import android.content.Context;

final class WearReceiverTask implements Runnable {
    final Context context;
    final WearBroadcastReceiver receiver;

    WearReceiverTask(final WearBroadcastReceiver receiver, final Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void run() {
        WearService wearService = new WearService();
        wearService.syncEvents(this.context);
    }
}
