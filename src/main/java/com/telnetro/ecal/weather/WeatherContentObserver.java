/*
 * ContentObserver registered by WeatherChangeNotifier; every change, whatever its URI, notifies
 * all listeners, on the thread of the handler passed to the constructor.
 */
package com.telnetro.ecal.weather;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

final class WeatherContentObserver extends ContentObserver {

    WeatherChangeNotifier manager;

    public WeatherContentObserver(final Handler handler, final WeatherChangeNotifier manager) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public final void onChange(final boolean selfChange) {
        // The one-argument form forwards with a null URI, so both overloads end in
        // notifyListeners.
        this.onChange(selfChange, null);
    }

    @Override
    public final void onChange(final boolean selfChange, final Uri uri) {
        this.manager.notifyListeners();
    }
}
