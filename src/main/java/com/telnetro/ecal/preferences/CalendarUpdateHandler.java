package com.telnetro.ecal.preferences;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * Writes a calendar's new colour, then reloads the calendar list so that the colour shows.
 */
final class CalendarUpdateHandler extends AsyncQueryHandler {

    private final ChooseCalendarsActivity activity;

    CalendarUpdateHandler(ChooseCalendarsActivity activity, ContentResolver resolver) {
        super(resolver);
        this.activity = activity;
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        activity.getLoaderManager().restartLoader(0, null, activity);
    }
}
