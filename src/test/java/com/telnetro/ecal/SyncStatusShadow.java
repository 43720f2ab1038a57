package com.telnetro.ecal;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the system's sync manager, which Robolectric leaves out: it keeps the sync-status
 * observers that the app registers and tells them of a change when {@link #notifyStatusChanged}
 * is called.
 */
@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {

    private static final Map<Object, SyncStatusObserver> observers = new LinkedHashMap<>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        Object handle = new Object();
        observers.put(handle, callback);
        return handle;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        observers.remove(handle);
    }

    public static void notifyStatusChanged(int which) {
        for (SyncStatusObserver observer : observers.values().toArray(new SyncStatusObserver[0])) {
            observer.onStatusChanged(which);
        }
    }
}
