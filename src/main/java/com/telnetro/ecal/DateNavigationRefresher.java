/*
 * Runnable that refresh posts through the Handler; running it calls refresh again, which posts it
 * for the next midnight.
 */
package com.telnetro.ecal;

final class DateNavigationRefresher implements Runnable {
    final DateNavigationAdapter adapter;

    DateNavigationRefresher(final DateNavigationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        this.adapter.refresh();
    }
}
