/*
 * Creates the callbacks that load an EditableCalendarEvent for a given EventEditorActivity.
 */
package com.telnetro.ecal.eventeditor;

import android.app.LoaderManager;

import com.telnetro.ecal.EditableCalendarEvent;

public interface LoaderCallbacksFactory {
    LoaderManager.LoaderCallbacks<EditableCalendarEvent> createLoaderCallbacks(EventEditorActivity eventEditorActivity);
}
