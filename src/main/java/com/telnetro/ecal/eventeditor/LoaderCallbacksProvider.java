/*
 * Hands out loader callbacks through one process-wide factory, creating a LoaderCallbacksFactory2
 * the first time it is asked.
 */
package com.telnetro.ecal.eventeditor;

import android.app.LoaderManager;

import com.telnetro.ecal.EditableCalendarEvent;

final class LoaderCallbacksProvider {
    private static final Object lock = new Object();
    private static volatile LoaderCallbacksFactory implementation;

    public static LoaderManager.LoaderCallbacks<EditableCalendarEvent> getLoaderCallbacks(EventEditorActivity eventEditorActivity) {
        // The lock makes sure the factory is created once even with concurrent callers; every call
        // then asks the factory for callbacks.
        synchronized (lock) {
            if (implementation == null) {
                implementation = new LoaderCallbacksFactory2();
            }
            return implementation.createLoaderCallbacks(eventEditorActivity);
        }
    }
}
