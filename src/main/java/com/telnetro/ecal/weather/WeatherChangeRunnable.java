/*
 * Runnable that calls the notifier's package-private notifyListeners when run, letting it be
 * posted to a Handler.
 */
package com.telnetro.ecal.weather;

public final class WeatherChangeRunnable implements Runnable {
    final WeatherChangeNotifier manager;

    public WeatherChangeRunnable(final WeatherChangeNotifier manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.notifyListeners();
    }
}
