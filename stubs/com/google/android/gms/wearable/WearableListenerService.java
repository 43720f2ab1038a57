package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Wear data layer's listener service: the data layer ({@link DataLayer}) creates
 * the app's subclass, the service of the manifest with action
 * com.google.android.gms.wearable.BIND_LISTENER, and hands it the messages sent to this device.
 */
public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    void attach(Context base) {
        attachBaseContext(base);
        onCreate();
    }
}
