/*
 * Hosts the task sync adapter for the Android sync framework. onCreate makes one TaskSyncAdapter
 * and one preferences object per process, held in static fields under a shared lock, and onBind
 * returns the adapter's binder.
 */
package com.telnetro.ecal.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telnetro.ecal.UserPreferences;
import com.telnetro.ecal.UserPreferencesProvider;

public class TasksSyncAdapterService extends Service {
    private static final Object lock = new Object();
    private static TaskSyncAdapter syncAdapter;
    private static UserPreferences syncHelper;

    public TasksSyncAdapterService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (lock) {
            // Relies on onCreate having already set syncAdapter, which the service lifecycle
            // ensures before any bind.
            return syncAdapter.getSyncAdapterBinder();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new TaskSyncAdapter(getApplicationContext());
            }

            if (syncHelper == null) {
                syncHelper = UserPreferencesProvider.getInstance(this);
            }
        }
    }
}
