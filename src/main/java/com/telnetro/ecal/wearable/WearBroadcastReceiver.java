/*
 * Logs every received broadcast and hands the work to a new thread running WearReceiverTask, which
 * syncs upcoming events to connected wearables; onReceive returns without waiting for it.
 */
package com.telnetro.ecal.wearable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WearBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
   		Log.d("WearBroadcastReceiver", "onReceive intent: " + intent.getAction() + " " + intent.toString() + ", Context: " + context + ", contentResolver: " + context.getContentResolver());
   		
   		// A separate thread is needed because the sync connects and awaits results, which blocks.
   		Thread thread = new Thread(new WearReceiverTask(this, context));
    	thread.start();
	}
}
