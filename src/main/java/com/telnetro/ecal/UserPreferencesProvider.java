/*
 * Hands out one shared UserPreferences instance, created lazily on the first call from the main
 * thread.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.os.Looper;

public final class UserPreferencesProvider {

    private static final Object LOCK = new Object();
    private static UserPreferences instance;

    public static UserPreferences getInstance(final Context context) {
        // Calls from any other thread throw IllegalStateException, even when the instance already
        // exists.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("UserPreferences can only be created on the main thread");
        }
        synchronized (LOCK) {
            if (instance == null) {
                // Only the first caller's context is used; later contexts are ignored.
                instance = new UserPreferencesImpl(context);
            }
            return instance;
        }
    }
}
