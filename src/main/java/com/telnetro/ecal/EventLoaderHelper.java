/*
 * Reads calendar data from the Android calendar provider and the tasks provider into EventInfo
 * objects. loadEvents queries instances for a Julian-day range and skips deleted rows, declined
 * rows (when asked) and rows that do not match the query. It fills one EditableCalendarEvent per
 * row with minute-rounded and adjusted times, optionally loads attendees, then appends tasks.
 * loadTasks turns open tasks into one-day TaskEvents, and loadEvent reads a single event row but
 * stamps it with one instance's times. Column positions are hard-coded and must follow
 * InstancesProjection, EventsProjection and TaskFullProjection.
 */
package com.telnetro.ecal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.Log;

import com.telnetro.ecal.task.TaskEvent;
import com.telnetro.ecal.task.TaskFullProjection;
import com.telnetro.ecal.task.TasksContract;
import com.telnetro.ecal.util.ArrayAppendUtils;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.List;

public final class EventLoaderHelper {

    /**
     * Shared with EventListLoader, which uses it to sort instances and tasks together by
     * getStartMillis.
     */
    public static final StartTimeComparator startTimeComparator = new StartTimeComparator();

    /**
     * Appends to the caller's list rather than returning a new one; startDay and stopDay are
     * Julian days. Tasks are appended only when the instance query returned a cursor.
     */
    public static void loadEvents(Context c, List<EventInfo> events, int startDay, int stopDay, boolean showDeclinedEvents, boolean loadAttendees, boolean includeTasks, boolean showAllTasks, CharSequence query) {
        Cursor cursor = null;
        ContentResolver cr = c.getContentResolver();
        String selection = "visible=1 ";
        StringBuilder bob = new StringBuilder();
        // Builds "<by-day instances URI>/<startDay>/<stopDay>", for example ending in
        // /2457000/2457007, to ask the provider for instances in that Julian-day range.
        bob.append(CalendarContract.Instances.CONTENT_BY_DAY_URI).append('/').append(startDay).append('/').append(stopDay);
        Uri uri = Uri.parse(bob.toString());
        // visible=1 keeps only instances from calendars marked visible; rows arrive ordered by
        // begin, though EventListLoader sorts again.
        cursor = cr.query(uri, InstancesProjection.instanceColumns, selection, null, "begin ASC");

        if(cursor != null) {
            try {
                //Fill events array
                new android.support.v4.util.ArrayMap<>();
                while(cursor.moveToNext()) {

                    //Skip deleted events
                    boolean isDeleted = (cursor.getInt(29) == 1);
                    if(isDeleted) {
                        continue;
                    }

                    int selfAttendeeStatus = cursor.getInt(26);
                    // 2 is the provider's declined attendee status, read from column 26.
                    if(!showDeclinedEvents && selfAttendeeStatus == 2) {
                        continue;
                    }

                    String currentEventTitle = cursor.getString(4);

                    //Filter events that don't match the query
                    if(query != null) {
                        if(currentEventTitle == null) {
                            continue;
                        }
                        // Case-insensitive substring match in the default locale: the query "Team"
                        // keeps "Weekly team sync". Rows without a title are dropped whenever a
                        // query is given.
                        String titleLC = currentEventTitle.toLowerCase();
                        if(!titleLC.contains(query.toString().toLowerCase())) {
                            continue;
                        }
                    }

                    EditableCalendarEvent event = new EditableCalendarEvent();
                    event.calendarId = cursor.getLong(6);
                    event.id = cursor.getLong(0);
                    event.title = currentEventTitle;
                    event.allDay = (cursor.getInt(7) != 0);
                    event.timezone = cursor.getString(14);
                    event.syncId = cursor.getString(35);
                    event.calendarDisplayName = cursor.getString(37);
                    event.calendarAccessLevel = cursor.getInt(36);
                    event.description = cursor.getString(8);
                    event.status = cursor.getInt(5);
                    // Clamps the access level to at most 2, so 3 becomes 2.
                    event.accessLevel = Math.min(2, cursor.getInt(19));
                    event.location = cursor.getString(9);
                    event.organizer = cursor.getString(10);
                    event.ownerAccount = cursor.getString(25);
                    event.selfAttendeeStatus = selfAttendeeStatus;
                    event.guestsCanModify = cursor.getInt(11);
                    event.guestsCanInviteOthers = cursor.getInt(12) == 1;
                    event.guestsCanSeeGuests = cursor.getInt(13) == 1;
                    event.rrule = cursor.getString(16);
                    event.instanceId = cursor.getInt(17);
                    event.rdate = cursor.getString(18);
                    event.originalId = cursor.getInt(20);
                    event.originalInstanceTime = cursor.getLong(21);
                    event.hasAlarm = cursor.getInt(22) == 1;
                    event.availability = cursor.getInt(27);
                    event.hasAttendeeData = cursor.getInt(32) == 1;
                    event.calendarTimezone = cursor.getString(38);

                    //Parsing allowed availability values
                    String allowedAvailability = cursor.getString(28);
                    if(allowedAvailability != null) {
                        // The column holds a comma-separated list of ints, and empty pieces are
                        // skipped, so "0,,1," yields 0 and 1. A non-numeric piece throws
                        // NumberFormatException out of the method, but the finally block still
                        // closes the cursor.
                        for (String item : allowedAvailability.split(",")) {
                            if(item.length() == 0) {
                                continue;
                            }
                            int val = Integer.parseInt(item);
                            event.allowedAvailability = ArrayAppendUtils.appendInt(event.allowedAvailability, val);
                        }
                    }

                    //DisplayColor
                    if(!cursor.isNull(3)) {
                        // Forces full alpha, so 0x3366CC becomes 0xFF3366CC.
                        event.color = cursor.getInt(3) | 0xff000000;
                    }

                    //Set start and end times for the event instance, rounded down to the minute
                    event.dtStart = (long) (Math.floor(cursor.getLong(1) / 60000) * 60000);
                    // startDay and endDay come directly from the provider's Julian-day columns 33
                    // and 34, not from the rounded times.
                    event.startDay = cursor.getInt(33);
                    event.duration = cursor.getString(15);
                    // Because the end is truncated the same way, an instance from 10:00:10 to
                    // 10:00:50 gets equal start and end and is adjusted below.
                    event.dtEnd = (long) (Math.floor(cursor.getLong(2) / 60000) * 60000);
                    event.endDay = cursor.getInt(34);
                    event.travelTime = EventUtils.parseTravelTime(event.description);

                    //Check for bugs in the event and fix them in code
                    if(event.dtEnd <= event.dtStart) {
                        Log.w("EventLoaderHelper", "error in event: '" + event.title + "' endMillis <= startMillis this event may not be shown properly");
                        event.dtEnd = event.dtStart + 60000;
                        if(event.allDay && event.endDay <= event.startDay) {
                            event.endDay = event.startDay + 1;
                        }
                    }

                    //Load attendees if necessary
                    boolean hasAttendeeData = (cursor.getInt(32) == 1);
                    if(hasAttendeeData && loadAttendees) {
                        // Costs one extra provider query for each instance that has attendee data.
                        event.attendees = EventLoader.queryAttendees(c, event.id);
                    }

                    //Add the event to the list
                    events.add(event);
                }
            } finally {
                // Runs before tasks load, even when reading a row throws.
                cursor.close();
            }

            //Load tasks
            if(includeTasks) {
                loadTasks(c, startDay, stopDay, events, showAllTasks);
            }
        }
    }

    /**
     * Returns -1, 0 or 1; for example (5, 9) gives -1 and (9, 9) gives 0.
     */
    public static int compareLongs(final long lhs, final long rhs) {
        if (lhs < rhs) {
            return -1;
        }
        return (lhs == rhs) ? 0 : 1;
    }

    /**
     * Appends tasks that are neither completed nor deleted as one-day events. With showAll false,
     * only tasks due from the start day's midnight up to, but not including, the midnight after
     * the end day are loaded.
     */
    public static void loadTasks(Context context, int startJulianDay, int endJulianDay, List<EventInfo> events, boolean showAll) {
        // Both bounds come from one reused Time, set to a Julian day and converted to local
        // millis.
        Time time = TimeProviderHolder.provider.getCurrentTime();
        time.setJulianDay(startJulianDay);
        long startMillis = time.toMillis(false);
        time.setJulianDay(endJulianDay + 1);
        long endMillis = time.toMillis(false);

        ContentResolver cResolver = context.getContentResolver();
        Cursor cursor;
        // showAll drops the due-date condition, so open tasks load whatever their due date.
        if(showAll) {
            cursor = cResolver.query(TasksContract.uri, TaskFullProjection.PROJECTION, "_task_deleted=0 AND status!=?",
                    new String[] { "completed" }, null);
        } else {
            cursor = cResolver.query(TasksContract.uri, TaskFullProjection.PROJECTION, "_task_deleted=0 AND status!=? AND due_date >=? AND due_date <?",
                    new String[] { "completed", String.valueOf(startMillis), String.valueOf(endMillis) }, null);
        }
        // With no cursor, no tasks are appended.
        if(cursor == null) {
            return;
        }
        while(cursor.moveToNext()) {
            TaskEvent.Builder builder = new TaskEvent.Builder();
            // Indices follow TaskFullProjection.PROJECTION; column 8 is the due date.
            long taskDueDate = cursor.getLong(8);
            // A due date of 0 places the task on today's Julian day.
            int dueJulianDay = taskDueDate == 0 ? TimeProviderHolder.provider.getTodayJulianDay() : TimeProviderHolder.provider.getJulianDayOfMillis(taskDueDate);
            builder.label = cursor.getString(13);
            builder.id = cursor.getLong(4);
            builder.color = cursor.getInt(14);
            builder.dueJulianDay = dueJulianDay;
            builder.location = cursor.getString(6);
            builder.description = cursor.getString(15);
            builder.calendarName = cursor.getString(16);
            builder.title = cursor.getString(5);

            //Build the task event; a builder may only be used once
            if(builder.built) {
                throw new IllegalStateException("TaskEvent.Builder can only be used once");
            }
            TaskEvent event = new TaskEvent();
            event.id = builder.id;
            // The displayed calendar name is the label and the calendar name joined by " - ".
            event.calendarName = builder.label + " - " + builder.calendarName;
            event.title = builder.title;
            event.description = builder.description;
            event.location = builder.location;
            event.color = builder.color;
            Time dayTime;
            if(time == null) {
                dayTime = TimeProviderHolder.provider.getCurrentTime();
            } else {
                dayTime = time;
            }
            // startMillis and endMillis are the provider's values for the due day and the day
            // after, while both Julian-day fields hold the due day.
            event.startMillis = TimeProviderHolder.provider.toMillis(builder.dueJulianDay, dayTime);
            event.endMillis = TimeProviderHolder.provider.toMillis(builder.dueJulianDay + 1, dayTime);
            event.startJulianDay = builder.dueJulianDay;
            event.endJulianDay = builder.dueJulianDay;
            builder.built = true;
            events.add(event);
        }
        cursor.close();
    }

    /**
     * Reads one row from the Events table by id and returns null when the query yields no cursor
     * or no row. Indices here follow EventsProjection.eventColumns, which differ from the instance
     * indices above: for example, _sync_id is 32 here, not 35.
     */
    public static EditableCalendarEvent loadEvent(Context context, long eventId, long startMillis, long endMillis) {
        EditableCalendarEvent event = null;
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                EventsProjection.eventColumns, null, null, null);
        if(cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an id URI matches at most one event.
            if(cursor.moveToNext()) {
                int selfAttendeeStatus = cursor.getInt(25);
                String currentEventTitle = cursor.getString(4);
                event = new EditableCalendarEvent();
                event.calendarId = cursor.getLong(6);
                event.id = cursor.getLong(0);
                event.title = currentEventTitle;
                event.allDay = cursor.getInt(7) != 0;
                event.timezone = cursor.getString(14);
                event.syncId = cursor.getString(32);
                event.calendarDisplayName = cursor.getString(34);
                event.calendarAccessLevel = cursor.getInt(33);
                event.calendarTimezone = cursor.getString(35);
                event.description = cursor.getString(8);
                event.status = cursor.getInt(5);
                event.accessLevel = Math.min(2, cursor.getInt(18));
                event.location = cursor.getString(9);
                event.organizer = cursor.getString(10);
                event.ownerAccount = cursor.getString(24);
                event.selfAttendeeStatus = selfAttendeeStatus;
                event.guestsCanModify = cursor.getInt(11);
                event.guestsCanInviteOthers = cursor.getInt(12) == 1;
                event.guestsCanSeeGuests = cursor.getInt(13) == 1;
                event.rrule = cursor.getString(16);
                event.rdate = cursor.getString(17);
                event.originalId = cursor.getInt(19);
                event.originalInstanceTime = cursor.getLong(20);
                event.hasAlarm = cursor.getInt(21) == 1;
                event.availability = cursor.getInt(26);
                event.hasAttendeeData = cursor.getInt(31) == 1;

                //Parsing allowed availability values
                String allowedAvailability = cursor.getString(27);
                if(allowedAvailability != null) {
                    for(String item : allowedAvailability.split(",")) {
                        if(item.length() == 0) {
                            continue;
                        }
                        int val = Integer.parseInt(item);
                        event.allowedAvailability = ArrayAppendUtils.appendInt(event.allowedAvailability, val);
                    }
                }

                //DisplayColor
                if(!cursor.isNull(3)) {
                    event.color = cursor.getInt(3) | 0xff000000;
                }

                //Set start and end times for the event, rounded down to the minute
                event.dtStart = (long) (Math.floor(cursor.getLong(1) / 60000) * 60000);
                // The days are those of the instance: startMillis and endMillis are its times.
                event.startDay = TimeProviderHolder.provider.getJulianDayOfMillis(startMillis);
                event.duration = cursor.getString(15);
                event.dtEnd = (long) (Math.floor(cursor.getLong(2) / 60000) * 60000);
                event.endDay = TimeProviderHolder.provider.getJulianDayOfMillis(endMillis);
                event.travelTime = EventUtils.parseTravelTime(event.description);

                //Check for bugs in the event and fix them in code
                if(event.dtEnd <= event.dtStart) {
                    Log.w("EventLoaderHelper", "error in event: '" + event.title + "' endMillis <= startMillis this event may not be shown properly");
                    event.dtEnd = event.dtStart + 60000;
                    if(event.allDay && event.endDay <= event.startDay) {
                        event.endDay = event.startDay + 1;
                    }
                }
                // The instance times passed in replace the row's dtstart and dtend in the result;
                // any endDay change made just above is kept.
                event.dtStart = startMillis;
                event.dtEnd = endMillis;
            }
        } finally {
            cursor.close();
        }
        return event;
    }
}
