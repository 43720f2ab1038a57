/*
 * Process-wide singleton that watches the weather content URI and forwards each change to every
 * registered listener. The first getInstance call creates it and registers a ContentObserver whose
 * callbacks run through a main-looper Handler; register and unregister both go through
 * getInstance, so either can create it. Listeners are held only weakly.
 */
package com.telnetro.ecal.weather;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.WeakHashMap;

public final class WeatherChangeNotifier {

    /**
     * Guards lazy creation so concurrent first calls produce a single instance.
     */
    private static final Object LOCK = new Object();
    private static WeatherChangeNotifier instance;

    /**
     * The context matters only on the first call; later calls ignore it.
     */
    public static WeatherChangeNotifier getInstance(final Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new WeatherChangeNotifier(context);
            }
            return instance;
        }
    }

    public static void register(final Context context, final WeatherChangeListener listener) {
        getInstance(context).addListener(listener);
    }

    public static void unregister(final Context context, final WeatherChangeListener listener) {
        getInstance(context).removeListener(listener);
    }

    private ContentObserver observer;
    private Context appContext;
    /**
     * Listeners are weak keys with placeholder values: adding one twice keeps one entry, and a
     * listener with no other strong reference can disappear without unregister.
     */
    private WeakHashMap<WeatherChangeListener, Object> listeners;
    public Handler handler;

    private WeatherChangeNotifier(final Context context) {
        // The singleton outlives callers, so it keeps the application context rather than the one
        // passed in.
        appContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        observer = new WeatherContentObserver(handler, this);
        listeners = new WeakHashMap<WeatherChangeListener, Object>();
        // The true flag also delivers changes on descendant URIs, such as the row URIs
        // WeatherProvider.insert notifies.
        appContext.getContentResolver().registerContentObserver(WeatherContract.WEATHER_URI, true, observer);
    }

    public final void addListener(final WeatherChangeListener l) {
        this.listeners.put(l, new Object());
    }

    public final void removeListener(final WeatherChangeListener l) {
        this.listeners.remove(l);
    }

    /**
     * Package-private; reached from WeatherContentObserver and WeatherChangeRunnable.
     */
    final void notifyListeners() {
        for (final WeatherChangeListener listener : this.listeners.keySet()) {
            listener.onWeatherChanged();
        }
    }
}
