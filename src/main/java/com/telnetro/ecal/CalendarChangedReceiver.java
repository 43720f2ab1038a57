/*
 * Broadcast receiver whose onReceive body is empty, so every broadcast delivered to it is ignored.
 */
package com.telnetro.ecal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CalendarChangedReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(final Context context, final Intent intent)
    {

    }
}
