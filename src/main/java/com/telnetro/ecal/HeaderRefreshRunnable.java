/*
 * Runnable that asks a SimpleWeatherHeader to load its forecast again, so that the reload can be
 * posted to a Handler.
 */
package com.telnetro.ecal;

final class HeaderRefreshRunnable implements Runnable {
    final SimpleWeatherHeader header;

    HeaderRefreshRunnable(final SimpleWeatherHeader header) {
        this.header = header;
    }

    @Override
    public final void run() {
        this.header.loadForecast();
    }
}
