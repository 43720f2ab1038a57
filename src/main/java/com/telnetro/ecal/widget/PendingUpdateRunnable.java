/*
 * Runs one widget update for a broadcast whose result is still pending.
 */
package com.telnetro.ecal.widget;

import android.content.BroadcastReceiver;

import com.telnetro.ecal.widget.CalendarMonthAppWidgetListService.CalendarEventsFactory;

final class PendingUpdateRunnable implements Runnable {

	final CalendarEventsFactory factory;
	final BroadcastReceiver.PendingResult result;

	PendingUpdateRunnable(CalendarEventsFactory factory, BroadcastReceiver.PendingResult result) {
		this.factory = factory;
		this.result = result;
	}

	@Override
	public final void run() {

		// We need this before loading
		final String newTimeZone = factory.getTimeZone();

		// On the first run, the loader is created and a reload is posted that also finishes the
		// broadcast. Later runs post a load task tagged with the next value of the shared
		// loadVersion counter, and the pending result is handed to that task.
		if (factory.loader == null) {
			factory.initLoader();
			factory.handler.post(new PostResultRunnable(this, newTimeZone));
		} else {
			final Runnable task = factory.createLoadRunnable(newTimeZone, result,
					CalendarEventsFactory.loadVersion.incrementAndGet());
			factory.handler.post(task);
		}
	}
}
