/*
 * Load task whose only added step hands its result back to the owning factory. The result is cast
 * to a raw SparseArray and passed to onEventsLoaded, which is why the raw-type warning is
 * suppressed.
 */
package com.telnetro.ecal.widget;

import android.content.Context;
import android.util.SparseArray;

import com.telnetro.ecal.util.WeatherLoadTask;
import com.telnetro.ecal.widget.CalendarMonthAppWidgetListService.CalendarEventsFactory;

@SuppressWarnings("rawtypes")
final class EventsLoadTask extends WeatherLoadTask {

	final CalendarMonthAppWidgetListService.CalendarEventsFactory factory;

	EventsLoadTask(CalendarEventsFactory factory, Context context) {
		super(context);
		this.factory = factory;
	}

	@Override
	protected final void onPostExecute(Object result) {
		final SparseArray map = (SparseArray) result;
		factory.onEventsLoaded(map);
	}
}
