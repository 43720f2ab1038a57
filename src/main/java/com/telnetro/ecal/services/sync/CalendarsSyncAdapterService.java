/*
 * Serves one shared SyncAdapter to the system: onCreate builds it once under a static lock from
 * the application context, and onBind returns its binder, so binding needs onCreate to have run
 * first.
 */
package com.telnetro.ecal.services.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CalendarsSyncAdapterService extends Service {
    public static String syncFinishedAction = "syncFinished";
    private static SyncAdapter syncAdapter = null;
    private static final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }
}
