/*
 * Refreshes on demand: it reads the current time zone, reloads the factory with it, and then
 * pushes the widget update, so the update runs only after the reload has returned.
 */
package com.telnetro.ecal.widget;

import com.telnetro.ecal.widget.CalendarMonthAppWidgetListService.CalendarEventsFactory;

final class RefreshRunnable implements Runnable {

	final CalendarEventsFactory factory;

	RefreshRunnable(CalendarEventsFactory factory) {
		this.factory = factory;
	}

	@Override
	public final void run() {
		final String timeZone = factory.getTimeZone();

		factory.reload(timeZone);
		factory.updateWidget();
	}
}
