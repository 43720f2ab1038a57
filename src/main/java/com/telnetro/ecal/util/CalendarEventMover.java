/*
 * Applies a calendar event move once the user picks how a repeating event should change: as a
 * single event, this instance only, or all instances. Start times from before the move sit in
 * originalStarts, and start times read back from the calendar provider are put into queriedStarts
 * by EventStartQueryHandler. Both maps are keyed by the EventInfo that arrives as the callback
 * cookie. Writes go out through the handler's asynchronous update and insert calls, each write
 * path then tells the listener, and cancelling asks it to refresh.
 */
package com.telnetro.ecal.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import com.telnetro.ecal.EventInfo;

import java.util.WeakHashMap;

public final class CalendarEventMover implements RecurringChoiceCallback {
    private EventChangeListener listener;

    /**
     * Start of each event before it was moved. Weak keys let an entry drop out once its EventInfo
     * is no longer referenced elsewhere.
     */
    public WeakHashMap<EventInfo, Long> originalStarts = new WeakHashMap<EventInfo, Long>();
    /**
     * Filled in by EventStartQueryHandler.onQueryComplete, so onAllInstances writes nothing until
     * that query has finished for the item.
     */
    WeakHashMap<EventInfo, Long> queriedStarts = new WeakHashMap<EventInfo, Long>();

    public Context context;
    public EventStartQueryHandler queryHandler;

    public CalendarEventMover(Context context, EventChangeListener listener) {
        this.context = context;
        this.listener = listener;
        // The handler keeps a reference back to this mover so query results can land in
        // queriedStarts.
        queryHandler = new EventStartQueryHandler(this, context.getContentResolver());
    }

    @Override
    public final void onSingleEvent(EventSnapshot old, Object cookie) {
        // The cookie must be an EventInfo. With no recorded original start, nothing is written.
        EventInfo item = (EventInfo)cookie;
        Long originalStart = originalStarts.get(item);

        if (originalStart != null) {
            long orignalStartTime = originalStart.longValue();
            long nowMillis = item.getStartMillis();
            // Both dtstart and dtend are written relative to the original start. For example,
            // original start 1000 ms, new start 4000 and end 7000 give dtstart 3000 and dtend
            // 6000.
            long diff = nowMillis - orignalStartTime;
            final long start = diff;
            final long end = item.getEndMillis() - orignalStartTime;

            ContentValues values = new ContentValues();
            values.put("dtstart", start);
            values.put("rrule", item.getRrule());
            values.put("dtend", end);
            values.put("title", item.getEventTitle());

            updateEventValues(values, item.getId());
        }
    }

    @Override
    public final void onThisInstanceOnly(EventSnapshot old, Object cookie) {
        EventInfo item = (EventInfo)cookie;
        Long originalStart = originalStarts.get(item);

        if (originalStart != null) {
            long originalStartMs = originalStart.longValue();
            long newStartMs = item.getStartMillis();

            // The exception row is built from the new start and the shift, then inserted under the
            // event's id with token 2 and the item as cookie.
            ContentValues values = EventUtils.buildInstanceValues(newStartMs, newStartMs - originalStartMs);
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_EXCEPTION_URI, item.getId());
            queryHandler.startInsert(2, item, uri, values);
            listener.onEventChanged();
        }
    }

    @Override
    public final void onAllInstances(EventSnapshot old, Object cookie) {
        EventInfo item = (EventInfo)cookie;
        // Needs the start that the handler's query stored earlier. Without it the choice is
        // silently dropped.
        Long newStart = queriedStarts.get(item);

        if (newStart != null) {
            long newStartMs = newStart.longValue();
            Long originalStart = originalStarts.get(item);

            if (originalStart != null) {
                long oldStartMs = originalStart.longValue();
                final long start = newStartMs - oldStartMs;
                ContentValues values = new ContentValues();
                values.put("title", item.getEventTitle());
                values.put("dtstart", start);
                values.put("rrule", item.getRrule());
                long originalDuration = item.getEndMillis();
                long newDuration = item.getStartMillis();

                // The ISO duration is built from the item's start millis (first argument) and end
                // millis (second), despite the variable names.
                values.put("duration", EventUtils.toIsoDuration(newDuration, originalDuration));

                updateEventValues(values, item.getId());
                listener.onEventChanged();
            }
        }
    }

    @Override
    public final void onCancelled() {
        // Nothing was written, so the listener reloads to show the event where it was.
        listener.onRefreshRequested();
    }

    /**
     * Token 1 with no cookie and no selection updates just the row with this id, and then the
     * listener is told.
     */
    private void updateEventValues(ContentValues values, long eventId) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        queryHandler.startUpdate(1, null, uri, values, null, null);
        listener.onEventChanged();
    }
}
