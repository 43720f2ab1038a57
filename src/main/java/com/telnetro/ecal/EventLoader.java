/*
 * Loads one calendar event for editing on a background thread. EventLoaderHelper reads the event,
 * then its attendees and reminders are queried from the calendar provider, description-derived
 * fields are filled in and its calendar is looked up. The result is cached in loadedEvent, and
 * every delivery goes through setResult, which stores it and forwards it only while the loader is
 * started. Starting redelivers the cache and reloads only on a content change or an empty cache;
 * stopping cancels a running load, and resetting also drops the cache.
 */
package com.telnetro.ecal;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.icons.CalendarRepository;

import java.util.ArrayList;
import java.util.List;

public final class EventLoader extends AsyncTaskLoader {
	/**
	 * Last result handed to setResult; kept so a restarted loader can redeliver it without
	 * querying again, and cleared on reset.
	 */
	EditableCalendarEvent loadedEvent;
	private long rangeEnd;
	private long eventBegin, eventEnd;
	private long rangeStart;

	private Context appContext;

	@Override
	public final void deliverResult(Object data) {
		setResult((EditableCalendarEvent) data);
	}

	@Override
	public final Object loadInBackground() {
		EditableCalendarEvent event;
		Context ctx = appContext;
		// The constructor stores the event id in rangeEnd, calId in eventBegin and seq in
		// eventEnd; they are read back here in that order for the helper call.
		long eventId = rangeEnd;
		long calId = eventBegin;
		long seq = eventEnd;
		event = EventLoaderHelper.loadEvent(ctx, eventId, calId, seq);
		// A null event skips every follow-up query, and null becomes the loader's result.
		if (event == null) {
			event = null;
		} else {
			// Both lookups key on event.id from the loaded row.
			event.attendees = queryAttendees(ctx, event.id);
			event.reminders = queryReminders(ctx, event.id);
			// All parsed values come from the raw description. notes is the same text with generated
			// content stripped.
			event.attachmentUrls = EventUtils.parseAttachments(event.description);
			event.travelTime = EventUtils.parseTravelTime(event.description);
			event.tagId = EventUtils.parseEventTag(event.description);
			event.notes = EventUtils.stripGeneratedText(event.description);
			event.calendar = CalendarRepository.findCalendar(ctx, event.calendarId);
		}
		return event;
	}

	@Override
	public final void onCanceled(Object data) {
		// Passes the abandoned result to the base class; it is not stored in loadedEvent.
		super.onCanceled((EditableCalendarEvent) data);
	}

	public EventLoader(Context context, long eventId, long rangeStart, long calId, long seq) {
		super(context);
		appContext = context.getApplicationContext();
		this.rangeStart = rangeStart;
		rangeEnd = eventId;
		eventBegin = calId;
		eventEnd = seq;
	}

	private static List<EditableCalendarEvent.Reminder> queryReminders(Context context, long eventId) {
		// The event id is bound to the ? placeholder as a selection argument.
		String[] selectionArgs = new String[]{String.valueOf(eventId)};
		Cursor cursor = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, new String[]{
				CalendarContract.Reminders.MINUTES,
				CalendarContract.Reminders.METHOD,
				CalendarContract.Reminders._ID,
		}, CalendarContract.Reminders.EVENT_ID + " = ?", selectionArgs, null);
		// No matching rows leave the list empty rather than null.
		List<EditableCalendarEvent.Reminder> list = new ArrayList<>();
		try {
			// Column indexes are resolved once before the loop, not per row.
			int idCol = cursor.getColumnIndex(CalendarContract.Reminders._ID);
			int minuteCol = cursor.getColumnIndex(CalendarContract.Reminders.MINUTES);
			int methodCol = cursor.getColumnIndex(CalendarContract.Reminders.METHOD);
			while (cursor.moveToNext()) {
				EditableCalendarEvent.Reminder reminder = new EditableCalendarEvent.Reminder();
				reminder.id = cursor.getLong(idCol);
				reminder.method = cursor.getInt(methodCol);
				reminder.minutes = cursor.getInt(minuteCol);
				list.add(reminder);
			}
		} finally {
			// Closing in finally releases the cursor even if reading a row throws.
			cursor.close();
		}
		return list;
	}

	public static List<EditableCalendarEvent.Attendee> queryAttendees(Context context, long eventId) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = CalendarContract.Attendees.CONTENT_URI;
		// Here the numeric id is written straight into the selection string, so selectionArgs
		// stays null.
		String selection = CalendarContract.Attendees.EVENT_ID + "=" + eventId;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursor = resolver.query(uri, new String[]{
				CalendarContract.Attendees._ID, CalendarContract.Attendees.ATTENDEE_NAME, CalendarContract.Attendees.ATTENDEE_EMAIL,
				CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ORGANIZER
		}, selection, selectionArgs, sortOrder);
		List<EditableCalendarEvent.Attendee> list = new ArrayList<>();
		try {
			int id_colIdx = cursor.getColumnIndex(CalendarContract.Attendees._ID);
			int name_colIdx = cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME);
			int email_colIdx = cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL);
			int type_colIdx = cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_TYPE);
			int status_colIdx = cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_STATUS);
			int organizer_colIdx = cursor.getColumnIndex(CalendarContract.Attendees.ORGANIZER);
			while (cursor.moveToNext()) {
				EditableCalendarEvent.Attendee attendee = new EditableCalendarEvent.Attendee();
				attendee.name = cursor.getString(name_colIdx);
				attendee.email = cursor.getString(email_colIdx);
				attendee.type = cursor.getInt(type_colIdx);
				attendee.status = cursor.getInt(status_colIdx);
				attendee.organizer = cursor.getString(organizer_colIdx);
				attendee.id = cursor.getLong(id_colIdx);
				// An attendee with a null or empty name is shown by its email instead.
				if (TextUtils.isEmpty(attendee.name)) {
					attendee.name = attendee.email;
				}
				if (attendee.email != null && attendee.email.endsWith("@resource.calendar.google.com")) {
					attendee.type = CalendarContract.Attendees.TYPE_RESOURCE; // Google calendar resources are treated as resource attendees
				}
				list.add(attendee);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Every result, including those from deliverResult, passes through here: it is cached first
	 * and forwarded only while the loader is started, so a stopped loader still keeps the newest
	 * event for its next start.
	 */
	private void setResult(EditableCalendarEvent data) {
		isReset();
		loadedEvent = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected final void onStartLoading() {
		// A cached event is delivered at once, so the caller has data even while a reload runs.
		if (loadedEvent != null) {
			setResult(loadedEvent);
		}
		// takeContentChanged is evaluated first, so the content-changed flag is consumed on every
		// start even when nothing is cached; a reload happens when content changed or no event is
		// cached yet.
		if (takeContentChanged() || loadedEvent == null) {
			forceLoad();
		}
	}

	@Override
	protected final void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected final void onReset() {
		// After the base reset, any running load is cancelled and the cache dropped, so the next
		// start runs a fresh query.
		super.onReset();
		onStopLoading();
		if (loadedEvent != null) {
			loadedEvent = null;
		}
	}
}
