/*
 * Runs calendar provider operations in the background for one CalendarEventMover. When a query
 * finishes, it reads the first column of the first row as the event's start time and stores it in
 * the owner's queriedStarts, keyed by the EventInfo cookie.
 */
package com.telnetro.ecal.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.telnetro.ecal.EventInfo;

import java.util.TimeZone;

public final class EventStartQueryHandler extends AsyncQueryHandler {
    final CalendarEventMover owner;

    public EventStartQueryHandler(CalendarEventMover owner, ContentResolver resolver) {
        super(resolver);
        this.owner = owner;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        EventInfo item = (EventInfo)cookie;

        // A null or empty cursor only logs and leaves queriedStarts untouched, so onAllInstances
        // later writes nothing.
        if (cursor != null && cursor.moveToNext()) {
            long newTime = cursor.getLong(0);
            long newOffset = TimeZone.getDefault().getOffset(newTime);
            owner.queriedStarts.put(item, Long.valueOf(newTime));
        } else {
            Log.wtf("MoveEventHelper", "could not load event by id?!?");
        }

        // The cursor is closed whether or not a row was read.
        if (cursor != null) {
            cursor.close();
        }
    }
}
