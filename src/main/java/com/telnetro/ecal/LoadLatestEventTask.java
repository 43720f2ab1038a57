/*
 * Loads events from 100 days before today through today, then picks the one nearest the end of the
 * list that has started by now and is not read-only. On the UI thread the result is stored on the
 * owning FloatingAddButton, shown as the duplicate option, and used to open a new event if a copy
 * was requested while loading.
 */
package com.telnetro.ecal;

import android.os.AsyncTask;

import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.List;

final class LoadLatestEventTask extends AsyncTask {
	final FloatingAddButton owner;

	LoadLatestEventTask(FloatingAddButton owner) {
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		int now = TimeProviderHolder.provider.getTodayJulianDay();

		EventInfo event = null;
		List<EventInfo> events = new ArrayList<>();
		EventLoaderHelper.loadEvents(owner.activity, events, now - 100, now, false, false, false, false, null);
		int n = events.size();

		long currentTimeInMillis = TimeProviderHolder.provider.currentTimeMillis();
		for(int i = n-1; i >= 0; i-- ) {
			event = events.get(i);
			long lastModified = event.getStartMillis();
			// Events that start after now or are read-only are passed over; if none qualify, or
			// the list is empty, event ends up null.
			if(lastModified <= currentTimeInMillis && !event.isReadOnly()) {
				break;
			} else {
				event = null;
			}
		}
		return event;
	}

	@Override
	protected final void onPostExecute(Object result) {
		EventInfo event = (EventInfo) result;
		FloatingAddButton owner = this.owner;
		owner.event = event;
		if (event != null) {
			owner.showDuplicateLast(event);
		}
		// A pending copy opens the editor even when event is null because nothing qualified.
		if(owner.copyPending) {
			owner.activity.openNewEvent(event);
		}
		owner.copyPending = false;
	}
}
