/*
 * Rows live in one SQLite database held by this provider object. A query of an instance URI first
 * calls expand(), which rebuilds the Instances table from the stored events whenever the asked
 * span is not already covered. Each write empties that span, so the next instance query expands
 * again. Inside applyBatch, notifications and the broadcast wait until the outermost batch ends.
 */
package standins;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.InstanceIterator;
import org.dmfs.rfc5545.RecurrenceSet;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recurrenceset.Difference;
import org.dmfs.rfc5545.recurrenceset.Merged;
import org.dmfs.rfc5545.recurrenceset.OfList;
import org.dmfs.rfc5545.recurrenceset.OfRule;
import org.dmfs.rfc5545.recurrenceset.OfRuleAndFirst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the system calendar provider (authority com.android.calendar), which Robolectric
 * lacks: a SQLite database in memory behind the CalendarContract URIs that the app uses. It serves
 * calendars, events (a row with original_id or original_sync_id and originalInstanceTime is an
 * exception of a recurring event; {@code exception/<id>} makes one from its parent), instances by
 * time ({@code instances/when/<begin>/<end>}) and by day ({@code instances/whenbyday/<first>/<last>}),
 * event days ({@code instances/groupbyday/<first>/<last>}), attendees, reminders and colours.
 * Events and instances carry their calendar's columns and displayColor; instances carry startDay,
 * endDay, startMinute and endMinute in the local zone (all-day events in UTC). Recurring events
 * (RRULE, RDATE, EXRULE, EXDATE, DURATION) are expanded with lib-recur, less the instances that
 * their exceptions replace; a cancelled exception hides its instance. As on a device, a URI with
 * account_name and account_type limits calendars and events to that account, writes of callers
 * that are not sync adapters (caller_is_syncadapter with the account's name and type) mark events
 * dirty, and such a caller's delete of an event that has a _sync_id only marks it deleted. As the
 * platform documents (CalendarContract.Events, SyncColumns), only sync adapters write the sync
 * columns (_sync_id, sync_data1..10), and an event row, new or updated, has DTEND when it does not
 * repeat and DURATION when it does (RRULE or RDATE), never both; other writes are refused with an
 * IllegalArgumentException. Writes notify the observers of each table
 * and, as on a device, a second after the last write the provider's PROVIDER_CHANGED broadcast goes
 * out.
 */
public class CalendarProvider extends ContentProvider {

    private static final String TAG = "CalendarProvider";
    private static final long DAY = 86400000L;
    private static final int EPOCH_JULIAN_DAY = 2440588;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    // Table URIs: dir codes are even, item codes odd.
    private static final String[] PATHS = {"calendars", "events", "attendees", "reminders", "colors"};
    private static final String[] TABLES = {"Calendars", "Events", "Attendees", "Reminders", "Colors"};
    private static final String[] VIEWS = {"Calendars", "view_events", "view_attendees", "Reminders", "Colors"};
    private static final int CALENDARS = 0, EVENTS = 2, ATTENDEES = 4, REMINDERS = 6, COLORS = 8;
    private static final int EXCEPTION = 10, INSTANCES = 11, INSTANCES_BY_DAY = 12, EVENT_DAYS = 13;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI(CalendarContract.AUTHORITY, PATHS[i], 2 * i);
            MATCHER.addURI(CalendarContract.AUTHORITY, PATHS[i] + "/#", 2 * i + 1);
        }
        MATCHER.addURI(CalendarContract.AUTHORITY, "exception/#", EXCEPTION);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/whenbyday/#/#", INSTANCES_BY_DAY);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/groupbyday/#/#", EVENT_DAYS);
    }

    private static final String CALENDAR_COLUMNS = "account_name TEXT, account_type TEXT, _sync_id TEXT,"
            + " dirty INTEGER, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
            + " calendar_color_index TEXT, calendar_access_level INTEGER DEFAULT 0, visible INTEGER DEFAULT 1,"
            + " sync_events INTEGER DEFAULT 0, calendar_location TEXT, calendar_timezone TEXT, ownerAccount TEXT,"
            + " isPrimary INTEGER, canOrganizerRespond INTEGER DEFAULT 1, canModifyTimeZone INTEGER DEFAULT 1,"
            + " canPartiallyUpdate INTEGER DEFAULT 0, maxReminders INTEGER DEFAULT 5,"
            + " allowedReminders TEXT DEFAULT '0,1', allowedAvailability TEXT DEFAULT '0,1',"
            + " allowedAttendeeTypes TEXT DEFAULT '0,1,2', deleted INTEGER DEFAULT 0";
    private static final String EVENT_COLUMNS = "calendar_id INTEGER, title TEXT, eventLocation TEXT,"
            + " description TEXT, eventColor INTEGER, eventColor_index TEXT, eventStatus INTEGER,"
            + " selfAttendeeStatus INTEGER DEFAULT 0, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
            + " eventEndTimezone TEXT, duration TEXT, allDay INTEGER DEFAULT 0, accessLevel INTEGER DEFAULT 0,"
            + " availability INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0, hasExtendedProperties INTEGER DEFAULT 0,"
            + " rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, original_id INTEGER, original_sync_id TEXT,"
            + " originalInstanceTime INTEGER, originalAllDay INTEGER, lastDate INTEGER,"
            + " hasAttendeeData INTEGER DEFAULT 0, guestsCanModify INTEGER DEFAULT 0,"
            + " guestsCanInviteOthers INTEGER DEFAULT 1, guestsCanSeeGuests INTEGER DEFAULT 1, organizer TEXT,"
            + " isOrganizer INTEGER, _sync_id TEXT, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
            + " sync_data1 TEXT";
    /** The calendar's columns that event, instance and attendee rows carry. */
    private static final String CALENDAR_OF_EVENT = "account_name, account_type, calendar_displayName,"
            + " calendar_color, calendar_color_index, calendar_access_level, calendar_timezone, ownerAccount,"
            + " visible, sync_events, maxReminders, allowedReminders, allowedAvailability, allowedAttendeeTypes,"
            + " canOrganizerRespond, canModifyTimeZone, canPartiallyUpdate";

    private SQLiteDatabase db;
    /** The span that the Instances table holds, in the zone it was computed in; empty when begin == end. */
    private long expandedBegin, expandedEnd;
    private String expandedZone;
    private boolean inBatch, changed;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * The system hands the broadcast to each receiver that declares it; Robolectric matches manifest
     * receivers by action alone, so each is named.
     */
    private final Runnable broadcast = () -> {
        Intent intent = new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI);
        for (ResolveInfo receiver : getContext().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            getContext().sendBroadcast(new Intent(intent)
                    .setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
        }
    };

    @Override
    public boolean onCreate() {
        // A null database name gives a database in memory, so every calendar, event and other row
        // is lost when this provider is recreated, unlike a device's calendar provider, which
        // keeps its rows in a database file.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String events = EVENT_COLUMNS.replaceAll(" [A-Z]+( DEFAULT \\S+)?,", ",")
                        .replaceAll(" TEXT$", "");
                String eventView = "SELECT e._id AS _id, " + events.replaceAll("(\\w+)", "e.$1")
                        + ", ifnull(eventColor, calendar_color) AS displayColor, " + CALENDAR_OF_EVENT
                        + " FROM Events e JOIN Calendars c ON e.calendar_id = c._id";
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CALENDAR_COLUMNS + ")");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + EVENT_COLUMNS + ")");
                db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " begin INTEGER, end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER,"
                        + " endMinute INTEGER)");
                db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER, attendeeRelationship INTEGER,"
                        + " attendeeType INTEGER, attendeeIdentity TEXT, attendeeIdNamespace TEXT)");
                db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " minutes INTEGER DEFAULT -1, method INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE Colors (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, data TEXT, color_type INTEGER, color_index TEXT, color INTEGER)");
                db.execSQL("CREATE VIEW view_events AS " + eventView);
                db.execSQL("CREATE VIEW view_instances AS SELECT i._id AS _id, event_id, begin, end, startDay, endDay,"
                        + " startMinute, endMinute, " + events + ", displayColor, " + CALENDAR_OF_EVENT
                        + " FROM Instances i JOIN view_events e ON i.event_id = e._id");
                db.execSQL("CREATE VIEW view_attendees AS SELECT a.*, organizer FROM Attendees a"
                        + " JOIN Events e ON a.event_id = e._id WHERE e.deleted = 0");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        if (match == EXCEPTION) {
            throw new UnsupportedOperationException("Cannot query " + uri);
        }
        String[] args = selectionArgs;
        boolean distinct = false;
        String table;
        if (match >= INSTANCES) {
            List<String> segments = uri.getPathSegments();
            long first = Long.parseLong(segments.get(2));
            long last = Long.parseLong(segments.get(3));
            if (match == INSTANCES) {
                expand(first, last);
                selection = and("begin <= ? AND end >= ?", selection);
            } else {
                // Days are local; the margin takes in all-day events, whose days are counted in UTC.
                int offset = TimeZone.getDefault().getRawOffset();
                expand((first - EPOCH_JULIAN_DAY - 1) * DAY - offset, (last - EPOCH_JULIAN_DAY + 2) * DAY - offset);
                selection = and("startDay <= ? AND endDay >= ?", selection);
            }
            args = concat(new String[] {String.valueOf(last), String.valueOf(first)}, args);
            distinct = match == EVENT_DAYS;
            if (sortOrder == null && !distinct) {
                sortOrder = "begin ASC";
            }
            table = "view_instances";
        } else {
            table = VIEWS[match / 2];
            selection = restrict(uri, match, selection);
            args = restrictArgs(uri, match, args);
        }
        Cursor cursor = db.query(distinct, table, projection, selection, args, null, null, sortOrder, null);
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(uri.getPathSegments().get(0)));
        cursor.getCount();
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        boolean syncAdapter = isSyncAdapter(uri);
        checkSyncColumns(syncAdapter, values);
        long id;
        if (match == EXCEPTION) {
            id = insertException(ContentUris.parseId(uri), values, syncAdapter);
            match = EVENTS;
        } else if (match == EVENTS) {
            id = insertEvent(new ContentValues(values), syncAdapter);
        } else if (match % 2 == 0 && match < EXCEPTION) {
            id = db.insertOrThrow(TABLES[match / 2], null, values);
            afterWrite(match, id, values);
        } else {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        changed();
        return ContentUris.withAppendedId(tableUri(PATHS[match / 2]), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match >= EXCEPTION) {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        ContentValues row = new ContentValues(values);
        checkSyncColumns(isSyncAdapter(uri), values);
        if (match / 2 == EVENTS / 2 && !isSyncAdapter(uri)) {
            row.put("dirty", 1);
        }
        List<Long> ids = select(uri, match, selection, selectionArgs);
        // As on a device, an event's times are checked in the row as it will be stored: the update over it.
        if (match / 2 == EVENTS / 2) {
            for (long id : ids) {
                ContentValues merged = new ContentValues();
                try (Cursor stored = db.query("Events", new String[] {"dtend", "duration", "rrule", "rdate"},
                        "_id = ?", new String[] {String.valueOf(id)}, null, null, null)) {
                    stored.moveToFirst();
                    DatabaseUtils.cursorRowToContentValues(stored, merged);
                }
                merged.putAll(values);
                checkTimes(merged);
            }
        }
        for (long id : ids) {
            db.update(TABLES[match / 2], row, "_id = ?", new String[] {String.valueOf(id)});
            afterWrite(match, id, values);
        }
        if (!ids.isEmpty()) {
            changed();
        }
        return ids.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match >= EXCEPTION) {
            throw new UnsupportedOperationException("Cannot delete " + uri);
        }
        boolean syncAdapter = isSyncAdapter(uri);
        List<Long> ids = select(uri, match, selection, selectionArgs);
        for (long id : ids) {
            String[] idArg = {String.valueOf(id)};
            if (match / 2 == CALENDARS / 2) {
                for (long event : select(null, EVENTS, "calendar_id = ?", idArg)) {
                    deleteEvent(event, true);
                }
                db.delete("Calendars", "_id = ?", idArg);
            } else if (match / 2 == EVENTS / 2) {
                deleteEvent(id, syncAdapter);
            } else {
                Long event = match / 2 == REMINDERS / 2 ? eventOf(id) : null;
                db.delete(TABLES[match / 2], "_id = ?", idArg);
                if (event != null) {
                    updateHasAlarm(event);
                }
            }
        }
        if (!ids.isEmpty()) {
            changed();
        }
        return ids.size();
    }

    /** Applies the operations in one transaction and notifies the observers once at the end. */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        boolean outer = !inBatch;
        inBatch = true;
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
            if (outer) {
                inBatch = false;
                if (changed) {
                    changed();
                }
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == EVENTS) {
            return "vnd.android.cursor.dir/event";
        } else if (match == EVENTS + 1) {
            return "vnd.android.cursor.item/event";
        }
        List<String> segments = uri.getPathSegments();
        return segments.size() == 2 && "time".equals(segments.get(0)) ? "time/epoch" : null;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            // URIs that a device's calendar provider serves but the matcher here does not list,
            // such as extended properties, calendar alerts or sync state, fail here with an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static Uri tableUri(String path) {
        return Uri.withAppendedPath(CalendarContract.CONTENT_URI, path);
    }

    /** A sync adapter names itself and its account's name and type. */
    private static boolean isSyncAdapter(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))
                && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME) != null
                && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE) != null;
    }

    private static void checkSyncColumns(boolean syncAdapter, ContentValues values) {
        if (syncAdapter) {
            return;
        }
        for (String column : values.keySet()) {
            if (column.matches("_sync_id|sync_data([1-9]|10)")) {
                throw new IllegalArgumentException("Only sync adapters may write " + column);
            }
        }
    }

    /** DTEND when the event does not repeat, DURATION when it does, never both. */
    private static void checkTimes(ContentValues row) {
        boolean repeats = !TextUtils.isEmpty(row.getAsString("rrule")) || !TextUtils.isEmpty(row.getAsString("rdate"));
        boolean end = row.get("dtend") != null;
        boolean duration = !TextUtils.isEmpty(row.getAsString("duration"));
        if (end && duration || (repeats ? !duration : !end)) {
            throw new IllegalArgumentException("An event has DTEND when it does not repeat and DURATION when it"
                    + " does, never both: dtend " + row.get("dtend") + ", duration " + row.get("duration")
                    + ", rrule " + row.get("rrule") + ", rdate " + row.get("rdate"));
        }
    }

    private static String and(String condition, String selection) {
        return TextUtils.isEmpty(selection) ? condition : condition + " AND (" + selection + ")";
    }

    private static String[] concat(String[] first, String[] second) {
        if (second == null) {
            return first;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /** Adds the row id of an item URI and, for calendars and events, the account that the URI names. */
    private static String restrict(Uri uri, int match, String selection) {
        if (uri != null && match < ATTENDEES && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME) != null) {
            selection = and("account_name = ? AND account_type = ?", selection);
        }
        return match % 2 == 1 ? and("_id = ?", selection) : selection;
    }

    private static String[] restrictArgs(Uri uri, int match, String[] args) {
        if (uri != null && match < ATTENDEES && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME) != null) {
            args = concat(new String[] {uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME),
                    uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE)}, args);
        }
        return match % 2 == 1 ? concat(new String[] {uri.getLastPathSegment()}, args) : args;
    }

    /** The ids of the rows that a write names; uri may be null for a plain selection. */
    private List<Long> select(Uri uri, int match, String selection, String[] selectionArgs) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.query(VIEWS[match / 2], new String[] {"_id"}, restrict(uri, match, selection),
                restrictArgs(uri, match, selectionArgs), null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    private Long eventOf(long rowId) {
        return DatabaseUtils.longForQuery(db, "SELECT event_id FROM Reminders WHERE _id = ?",
                new String[] {String.valueOf(rowId)});
    }

    private long insertEvent(ContentValues values, boolean syncAdapter) {
        if (!syncAdapter) {
            values.put("dirty", 1);
        }
        Long calendarId = values.getAsLong("calendar_id");
        if (values.get("organizer") == null && calendarId != null) {
            values.put("organizer", DatabaseUtils.stringForQuery(db,
                    "SELECT ifnull(max(ownerAccount), '') FROM Calendars WHERE _id = ?",
                    new String[] {String.valueOf(calendarId)}));
        }
        // An exception names its parent by id or by sync id: fill in the other one.
        if (values.get("original_id") != null && values.get("original_sync_id") == null) {
            values.put("original_sync_id", DatabaseUtils.stringForQuery(db,
                    "SELECT max(_sync_id) FROM Events WHERE _id = ?",
                    new String[] {values.getAsString("original_id")}));
        } else if (values.get("original_sync_id") != null && values.get("original_id") == null && calendarId != null) {
            values.put("original_id", DatabaseUtils.stringForQuery(db,
                    "SELECT max(_id) FROM Events WHERE _sync_id = ? AND calendar_id = ?",
                    new String[] {values.getAsString("original_sync_id"), String.valueOf(calendarId)}));
        }
        checkTimes(values);
        return db.insertOrThrow("Events", null, values);
    }

    /**
     * Makes a single-instance exception of recurring event parentId: a copy of the parent without
     * its recurrence, with the given values over it. It starts at originalInstanceTime unless given
     * dtstart, and keeps the parent's length unless given dtend; like any event that does not
     * repeat, it takes no DURATION.
     */
    private long insertException(long parentId, ContentValues values, boolean syncAdapter) {
        ContentValues row = new ContentValues();
        try (Cursor parent = db.query("Events", null, "_id = ?", new String[] {String.valueOf(parentId)},
                null, null, null)) {
            if (!parent.moveToFirst()) {
                throw new IllegalArgumentException("No event " + parentId);
            }
            DatabaseUtils.cursorRowToContentValues(parent, row);
        }
        long parentStart = row.getAsLong("dtstart");
        Long parentEnd = row.getAsLong("dtend");
        long length = row.get("duration") != null ? durationMillis(row.getAsString("duration"))
                : parentEnd != null ? parentEnd - parentStart : 0;
        row.put("original_id", parentId);
        row.put("original_sync_id", row.getAsString("_sync_id"));
        row.put("originalAllDay", row.getAsInteger("allDay"));
        for (String column : new String[] {"_id", "_sync_id", "rrule", "rdate", "exrule", "exdate", "lastDate",
                "duration", "dtend", "dtstart", "dirty", "deleted"}) {
            row.remove(column);
        }
        row.putAll(values);
        if (row.get("dtstart") == null) {
            row.put("dtstart", row.getAsLong("originalInstanceTime"));
        }
        if (row.get("dtend") == null || row.getAsLong("dtend") < row.getAsLong("dtstart")) {
            row.put("dtend", row.getAsLong("dtstart") + length);
        }
        return insertEvent(row, syncAdapter);
    }

    /** The platform's rule: sync adapters and events never synced are removed, others only marked deleted. */
    private void deleteEvent(long id, boolean syncAdapter) {
        String[] idArg = {String.valueOf(id)};
        String syncId = DatabaseUtils.stringForQuery(db, "SELECT max(_sync_id) FROM Events WHERE _id = ?", idArg);
        if (!syncAdapter && !TextUtils.isEmpty(syncId)) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            deleted.put("dirty", 1);
            db.update("Events", deleted, "_id = ? OR original_id = ?", new String[] {idArg[0], idArg[0]});
            return;
        }
        for (long event : select(null, EVENTS, "_id = ? OR original_id = ?", new String[] {idArg[0], idArg[0]})) {
            String[] eventArg = {String.valueOf(event)};
            db.delete("Attendees", "event_id = ?", eventArg);
            db.delete("Reminders", "event_id = ?", eventArg);
            db.delete("Events", "_id = ?", eventArg);
        }
    }

    /** What the platform derives from a written row. */
    private void afterWrite(int match, long id, ContentValues values) {
        String[] idArg = {String.valueOf(id)};
        if (match / 2 == CALENDARS / 2 && values.get("calendar_color_index") != null) {
            db.execSQL("UPDATE Calendars SET calendar_color = ifnull((SELECT color FROM Colors o"
                    + " WHERE o.account_name = Calendars.account_name AND o.account_type = Calendars.account_type"
                    + " AND color_type = 0 AND color_index = calendar_color_index), calendar_color) WHERE _id = ?", idArg);
        } else if (match / 2 == ATTENDEES / 2) {
            // The calendar owner's own answer is the event's selfAttendeeStatus.
            db.execSQL("UPDATE Events SET selfAttendeeStatus = (SELECT attendeeStatus FROM Attendees WHERE _id = ?)"
                    + " WHERE _id = (SELECT event_id FROM Attendees WHERE _id = ?) AND (SELECT ownerAccount FROM"
                    + " Calendars WHERE _id = calendar_id) = (SELECT attendeeEmail FROM Attendees WHERE _id = ?)",
                    new String[] {idArg[0], idArg[0], idArg[0]});
        } else if (match / 2 == REMINDERS / 2) {
            updateHasAlarm(eventOf(id));
        }
    }

    private void updateHasAlarm(long eventId) {
        db.execSQL("UPDATE Events SET hasAlarm = EXISTS (SELECT 1 FROM Reminders WHERE event_id = Events._id)"
                + " WHERE _id = ?", new Object[] {eventId});
    }

    /** Drops the expanded instances, notifies observers and schedules the broadcast, once per batch. */
    private void changed() {
        expandedBegin = expandedEnd = 0;
        if (inBatch) {
            changed = true;
            return;
        }
        changed = false;
        for (String path : new String[] {"calendars", "events", "instances", "attendees", "reminders", "colors"}) {
            getContext().getContentResolver().notifyChange(tableUri(path), null);
        }
        mainThread.removeCallbacks(broadcast);
        mainThread.postDelayed(broadcast, 1000);
    }

    /** Makes the Instances table cover begin..end as well as what it covers already. */
    private void expand(long begin, long end) {
        String zone = TimeZone.getDefault().getID();
        if (expandedBegin < expandedEnd && zone.equals(expandedZone)) {
            if (begin >= expandedBegin && end <= expandedEnd) {
                return;
            }
            begin = Math.min(begin, expandedBegin);
            end = Math.max(end, expandedEnd);
        }
        db.beginTransaction();
        try {
            db.delete("Instances", null, null);
            expandEvents(begin, end);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        expandedBegin = begin;
        expandedEnd = end;
        expandedZone = zone;
    }

    private void expandEvents(long begin, long end) {
        // The instance times of each recurring event that its exceptions replace.
        Map<Long, Set<Long>> replaced = new HashMap<>();
        try (Cursor cursor = db.rawQuery("SELECT original_id, originalInstanceTime FROM Events WHERE deleted = 0"
                + " AND original_id IS NOT NULL AND originalInstanceTime IS NOT NULL", null)) {
            while (cursor.moveToNext()) {
                Set<Long> times = replaced.get(cursor.getLong(0));
                if (times == null) {
                    replaced.put(cursor.getLong(0), times = new HashSet<>());
                }
                times.add(cursor.getLong(1));
            }
        }
        SQLiteStatement insert = db.compileStatement("INSERT INTO Instances (event_id, begin, end, startDay,"
                + " endDay, startMinute, endMinute) VALUES (?, ?, ?, ?, ?, ?, ?)");
        try (Cursor cursor = db.rawQuery("SELECT _id, dtstart, dtend, duration, allDay, eventTimezone, rrule, rdate,"
                + " exrule, exdate FROM Events WHERE deleted = 0 AND dtstart IS NOT NULL AND (original_id IS NULL"
                + " OR eventStatus IS NULL OR eventStatus != ?)",
                new String[] {String.valueOf(CalendarContract.Events.STATUS_CANCELED)})) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long start = cursor.getLong(1);
                boolean allDay = cursor.getInt(4) != 0;
                long length = cursor.isNull(3) ? (cursor.isNull(2) ? 0 : cursor.getLong(2) - start)
                        : durationMillis(cursor.getString(3));
                if (cursor.isNull(6) && cursor.isNull(7)) {
                    long stop = cursor.isNull(2) ? start + length : cursor.getLong(2);
                    if (start <= end && stop >= begin) {
                        addInstance(insert, id, start, stop, allDay);
                    }
                    continue;
                }
                TimeZone zone = allDay ? UTC
                        : TimeZone.getTimeZone(cursor.isNull(5) ? TimeZone.getDefault().getID() : cursor.getString(5));
                Set<Long> skip = replaced.containsKey(id) ? replaced.get(id) : Collections.<Long>emptySet();
                InstanceIterator instances;
                try {
                    instances = recurrences(zone, start, allDay, cursor.getString(6), cursor.getString(7),
                            cursor.getString(8), cursor.getString(9)).iterator();
                } catch (InvalidRecurrenceRuleException e) {
                    Log.w(TAG, "event " + id + " has a bad recurrence rule, only its first instance is shown", e);
                    if (start <= end && start + length >= begin) {
                        addInstance(insert, id, start, start + length, allDay);
                    }
                    continue;
                }
                instances.fastForward(new DateTime(UTC, begin - length));
                while (instances.hasNext()) {
                    long instance = instances.next().getTimestamp();
                    if (instance > end) {
                        break;
                    }
                    if (!skip.contains(instance)) {
                        addInstance(insert, id, instance, instance + length, allDay);
                    }
                }
            }
        }
        insert.close();
    }

    private static RecurrenceSet recurrences(TimeZone zone, long start, boolean allDay, String rrule, String rdate,
            String exrule, String exdate) throws InvalidRecurrenceRuleException {
        DateTime first = new DateTime(zone, start);
        if (allDay) {
            first = first.toAllDay();
        }
        RecurrenceSet set = rrule != null ? new OfRuleAndFirst(new RecurrenceRule(rrule), first) : new OfList(first);
        if (rdate != null) {
            set = new Merged(set, dates(zone, rdate));
        }
        if (exrule != null) {
            set = new Difference(set, new OfRule(new RecurrenceRule(exrule), first));
        }
        if (exdate != null) {
            set = new Difference(set, dates(zone, exdate));
        }
        return set;
    }

    /** A list of dates as the provider stores them: "[TZID;]date,date,...". */
    private static RecurrenceSet dates(TimeZone zone, String value) {
        int semicolon = value.lastIndexOf(';');
        if (semicolon >= 0) {
            zone = TimeZone.getTimeZone(value.substring(0, semicolon).replace("TZID=", ""));
            value = value.substring(semicolon + 1);
        }
        return new OfList(zone, value);
    }

    private static final Pattern DURATION_PART = Pattern.compile("(\\d+)([WDHMS])");

    /** An RFC 2445 duration such as P3600S, PT1H30M, P1D or -P1W, in milliseconds. */
    static long durationMillis(String duration) {
        long seconds = 0;
        Matcher part = DURATION_PART.matcher(duration);
        while (part.find()) {
            long amount = Long.parseLong(part.group(1));
            switch (part.group(2)) {
                case "W": seconds += amount * 7 * 86400; break;
                case "D": seconds += amount * 86400; break;
                case "H": seconds += amount * 3600; break;
                case "M": seconds += amount * 60; break;
                default: seconds += amount;
            }
        }
        return (duration.startsWith("-") ? -seconds : seconds) * 1000;
    }

    /** Adds one instance with its days and minutes in the local zone, or in UTC for all-day events. */
    private static void addInstance(SQLiteStatement insert, long eventId, long begin, long end, boolean allDay) {
        TimeZone zone = allDay ? UTC : TimeZone.getDefault();
        long localBegin = begin + zone.getOffset(begin);
        long localEnd = end + zone.getOffset(end);
        long startDay = Math.floorDiv(localBegin, DAY) + EPOCH_JULIAN_DAY;
        long endDay = Math.floorDiv(localEnd, DAY) + EPOCH_JULIAN_DAY;
        long endMinute = Math.floorMod(localEnd, DAY) / 60000;
        // An event that ends at midnight ends on the day before.
        if (endMinute == 0 && endDay > startDay) {
            endMinute = 24 * 60;
            endDay--;
        }
        insert.bindLong(1, eventId);
        insert.bindLong(2, begin);
        insert.bindLong(3, end);
        insert.bindLong(4, startDay);
        insert.bindLong(5, endDay);
        insert.bindLong(6, Math.floorMod(localBegin, DAY) / 60000);
        insert.bindLong(7, endMinute);
        insert.executeInsert();
    }
}
