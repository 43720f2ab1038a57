/*
 * Deletes calendar events and tasks after asking the user. deleteEvent snapshots the event and
 * prompts for recurrence. "All" deletes the whole event by id at once. A non-recurring event first
 * gets an OK/Cancel confirmation handled by DeleteConfirmListener. "Only this one" inserts a
 * cancelled exception row instead of deleting anything. The context and callback fields are
 * package-visible because DeleteConfirmListener reads them.
 */
package com.telnetro.ecal.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;

public final class EventRemover implements RecurringChoiceCallback {


	Context c;
    ChangeCallback callback;

	public EventRemover(Context context, ChangeCallback callback) {
	    this.c = context;
	    this.callback = callback;
	}
	
	/** Prompts the user to remove the event. */
	public final void deleteEvent(EventInfo eventInfo) {
	    EventSnapshot cri = new EventSnapshot(eventInfo);
	    cri.promptForRecurrence(c, R.string.delete_event, R.string.delete_recurring_dialog_message, R.string.delete_recurring_dialog_message_not_synced, this, eventInfo);
	}
	
	@Override
    public final void onAllInstances(EventSnapshot cri, Object clickedObject) {
	    EventInfo eventInfo = (EventInfo)clickedObject;
        
        // Unlike the non-recurring path, "all" deletes at once without a second confirmation.
        deleteEventById(eventInfo);
    }

    @Override
    public final void onCancelled() {
	    // the recurrence alert cancels so do nothing
    }

    @Override
    public final void onSingleEvent(EventSnapshot cri, Object clickedObject) {
        // Cancel has no listener, so it only closes the dialog; nothing is deleted and the
        // callback is not told.
        DeleteConfirmListener deleteConfirm = new DeleteConfirmListener(this, clickedObject);
          
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(R.string.sure_delete);
        builder.setTitle(R.string.confirm_delete_event);
        builder.setPositiveButton(R.string.ok, deleteConfirm);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /** Inserts a cancelled exception for this instance of the recurring event. */
    @Override
    public final void onThisInstanceOnly(EventSnapshot cri, Object clickedObject) {
        
        EventInfo eventInfo = (EventInfo)clickedObject;
        ContentValues values = new ContentValues();

        String title = eventInfo.getEventTitle();
        String tz = eventInfo.getTimeZone();
        long calendarId = eventInfo.getCalendarId();
        boolean allDay = eventInfo.isAllDay();
        // The instance's start fills both DTSTART and ORIGINAL_INSTANCE_TIME, which names the
        // occurrence of the original event this row replaces.
        long exDate = eventInfo.getStartMillis();

        long end = eventInfo.getEndMillis();

        values.put(Events.TITLE, title);
        values.put(Events.EVENT_TIMEZONE, tz);
        values.put(Events.ALL_DAY, allDay ? 1 : 0);
        values.put(Events.ORIGINAL_ALL_DAY, allDay ? 1 : 0);
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.DTSTART, exDate);
        values.put(Events.DTEND, end);
        // Both the original sync id and the original event id are written; the sync id can be null
        // for an unsynced event.
        values.put(Events.ORIGINAL_SYNC_ID, eventInfo.getSyncId());
        values.put(Events.ORIGINAL_ID, eventInfo.getId());
        values.put(Events.ORIGINAL_INSTANCE_TIME, exDate);
        // STATUS_CANCELED makes the inserted row cancel that one occurrence while the rest of the
        // event stays.
        values.put(Events.STATUS, Events.STATUS_CANCELED);

        ContentResolver resolver = c.getContentResolver();
        resolver.insert(Events.CONTENT_URI, values);

        if (callback != null)
            callback.onChanged();
    }


    /** Deletes the event from the calendar provider by its ID. */
    final void deleteEventById(EventInfo eventInfo) {
        long id = eventInfo.getId();
        Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, id);
        ContentResolver contentResolver = c.getContentResolver();
        contentResolver.delete(eventUri, null, null);

        // The callback is optional; when it is null the notification is skipped.
        if (callback != null)
            callback.onChanged();
    }
}
