/*
 * A LoaderCallbacksFactory that gives each EventEditorActivity a new EventLoaderCallbacks for
 * loading its EditableCalendarEvent.
 */
package com.telnetro.ecal.eventeditor;

import android.app.LoaderManager;

import com.telnetro.ecal.EditableCalendarEvent;

final class LoaderCallbacksFactory2 implements LoaderCallbacksFactory {

	@Override
	public LoaderManager.LoaderCallbacks<EditableCalendarEvent> createLoaderCallbacks(EventEditorActivity activity) {
		return new EventLoaderCallbacks(activity);
	}
}
