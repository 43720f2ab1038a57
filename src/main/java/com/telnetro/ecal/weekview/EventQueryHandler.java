package com.telnetro.ecal.weekview;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * Writes a dragged task's new due date in the background; once it is written the dragged item is
 * no longer drawn at its drop place, and the reload shows the task on its new day.
 */
final class EventQueryHandler extends AsyncQueryHandler {
    final AbstractWeekViewFragment fragment;

    EventQueryHandler(AbstractWeekViewFragment fragment, ContentResolver resolver) {
        super(resolver);
        this.fragment = fragment;
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        fragment.adapter.clearSelection();
    }
}
