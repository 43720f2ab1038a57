/*
 * Builds one IcsCalendarSyncAdapter per process and returns its sync binder to the framework on
 * every bind.
 */
package com.telnetro.ecal.iapsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CalendarsSyncAdapterService extends Service {
    /**
     * Intent action the adapter broadcasts once a sync pass has tried every sku.
     */
    public static String syncFinishedAction = "syncFinished";

    private static final Object lock = new Object();
    private static IcsCalendarSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();

        // The lock stops two services created at once from each building an adapter; onBind relies
        // on onCreate having set it.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new IcsCalendarSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

}
