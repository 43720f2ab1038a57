/*
 * Fills a caller's DataMap with at most five upcoming timed calendar event instances, between now
 * and 14 days later, read from the calendar provider in begin order. Each kept event becomes a
 * nested DataMap stored under the keys "0" to "4"; if nothing is added, the map gets an "empty"
 * flag and a timestamp instead. The column indexes below must follow EVENT_PROJECTION's order.
 */
package com.telnetro.ecal.wearable;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.telnetro.ecal.util.IntentParser;

import java.util.Date;

public final class WearEventLoader {

    /**
     * 14 days in milliseconds: 14 × 86,400,000 = 1,209,600,000.
     */
    private static final long DAYS_14 = 1209600000;

    /**
     * Position in this array defines each *_INDEX constant below; reordering columns requires
     * updating them.
     */
    private static final String[] EVENT_PROJECTION = new String[] {
            "event_id",
            "begin",
            "end",
            "title",
            "allDay",
            "eventLocation",
            "calendar_id",
            "deleted",
            "displayColor",
    };

    private static final int EVENT_ID_INDEX = 0;
    private static final int BEGIN_INDEX = 1;
    private static final int END_INDEX = 2;
    private static final int TITLE_INDEX = 3;
    private static final int ALL_DAY_INDEX = 4;
    private static final int EVENT_LOCATION_INDEX = 5;
    private static final int CALENDAR_ID_INDEX = 6;
    private static final int DELETED_INDEX = 7;
    private static final int EVENT_COLOR_INDEX = 8;

    static {
        // Runs once at class load and swaps the last column in place, so EVENT_COLOR_INDEX still
        // reads position 8 whichever column is used.
        if (!IntentParser.supportsDisplayColor()) {
            EVENT_PROJECTION[EVENT_COLOR_INDEX] = "calendar_color";
        }
    }


    /**
     * Writes into the given map rather than returning one; the "empty" marker is added only if the
     * map holds nothing once loading ends.
     */
    public static void loadEvents(final Context context, final DataMap request) {

        final ContentResolver cr = context.getContentResolver();

        // only look at upcoming events (never older than now and never later than 14 days from now)
        long startMillis = System.currentTimeMillis();
        long endMillis =  startMillis + DAYS_14;
        Log.d("WearLoaderHelper", "startMillis: " + startMillis + ", endMillis: " + endMillis);

        // Instances URIs carry the time range in their path, start then end, and return one row
        // per occurrence within it.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);

        long eventId = -1;
        String eventTitle;
        long eventStart;
        String eventLocation;
        // Counts added events and also serves as the nested map's key.
        int index = 0;

        // Filters in the query to non-all-day rows on visible calendars, excluding rows whose
        // selfAttendeeStatus is 2.
        String where = "allDay = 0 AND visible= 1 AND selfAttendeeStatus != 2";
        Cursor eventCursor = cr.query(builder.build(), EVENT_PROJECTION, where, null, "begin ASC");
        try {
            // moveToNext runs before the index check, so the loop ends once five events have been
            // added; a null cursor skips the loop and leads to the "empty" marker.
            while (eventCursor != null && eventCursor.moveToNext() && index < 5) {
                // Rows flagged deleted are skipped and do not count toward the five.
                boolean deleted = eventCursor.getInt(DELETED_INDEX) == 1;
                if (!deleted) {
                    // check for all day
                    boolean allDay = eventCursor.getInt(ALL_DAY_INDEX) == 1;

                    // check for 'real hours' -> shorter than 24 hrs
                    long start, end;
                    long singlePrecision = 1000 * 60;
                    // Truncates to whole minutes; the long division already drops the remainder,
                    // e.g. 90,500 ms becomes 60,000.
                    start = (long) (Math.floor(eventCursor.getLong(BEGIN_INDEX) / singlePrecision) * singlePrecision);
                    end = (long) (Math.floor(eventCursor.getLong(END_INDEX) / singlePrecision) * singlePrecision);
                    // Keeps only events shorter than 86,400,000 ms: 10:00 to 10:00 next day is
                    // excluded, 10:00 to 09:59 included.
                    boolean isRealHour = (end - start) < (60 * 1000 * 60 * 24);

                    if (!allDay && isRealHour) {
                        // get event id
                        eventId = eventCursor.getLong(EVENT_ID_INDEX);

                        // get event title
                        eventTitle = eventCursor.getString(TITLE_INDEX);

                        // get start time
                        eventStart = start;

                        // get calendar id
                        long calendarId = eventCursor.getLong(CALENDAR_ID_INDEX);

                        // get event location
                        eventLocation = eventCursor.getString(EVENT_LOCATION_INDEX);

                        // Used only when the color column is null.
                        int eventColor = 0xfecec35f;
                        if (!eventCursor.isNull(EVENT_COLOR_INDEX)) {
                            // OR with 0xFF000000 forces full alpha, e.g. 0x336699 becomes
                            // 0xFF336699.
                            eventColor = eventCursor.getInt(EVENT_COLOR_INDEX) | 0xFF000000;
                        }

                        Log.d("WearLoaderHelper", "Inside loop for event: " + eventTitle +
                                ", startMs: " + eventStart + ", end: " + end + ", location: " + eventLocation);
                        DataMap eventData = new DataMap();
                        eventData.putLong("eventId", eventId);
                        eventData.putLong("calendarId", calendarId);
                        eventData.putString("title", eventTitle);
                        eventData.putString("location", eventLocation);
                        eventData.putLong("start", eventStart);
                        eventData.putLong("end", end);
                        eventData.putInt("eventColor", eventColor);
                        eventData.putLong("time", new Date().getTime());
                        // Keys are "0", "1" and so on in begin order.
                        request.putDataMap(String.valueOf(index), eventData);
                        index++;
                    }
                }
            }
        } finally {
            // The cursor is closed even when reading throws.
            if (eventCursor != null) {
                eventCursor.close();
            }
            // isEmpty covers the whole map, so the marker appears only when no event was added to
            // an initially empty map.
            if (request.isEmpty()) {
                request.putBoolean("empty", true);
                request.putLong("time", new Date().getTime());
            }
        }
    }
}
