/*
 * Reads the device's calendars that have event syncing enabled from the Android calendar content
 * provider and turns each row into an ApiCacheEntry. query builds the selection, maps every cursor
 * row and can keep the result as the in-memory list. findByOwner runs an uncached query, while
 * findById loads that list once with query(null, true) and then scans it. insert writes a new
 * calendar through the provider as a sync adapter and appends it to the list only if the list was
 * already loaded.
 */
package com.telnetro.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.telnetro.ecal.util.ArrayAppendUtils;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Keeps an in-memory copy of the synced calendars on the device.
 */
@Deprecated
public final class ApiCache {

    private Context context;
    /**
     * Null means nothing is cached yet; only query with cache set to true assigns it, and it
     * replaces the whole list rather than merging.
     */
    private ArrayList<ApiCacheEntry> entries = null;

    /**
     * Initialise with the application context.
     */
    public ApiCache(Context context) {
        // Holding the application context keeps a shorter-lived context, such as an activity, from
        // staying reachable through the cache.
        this.context = context.getApplicationContext();
    }

    /**
     * Get calendar URI, depending on API level.
     *
     * @return Uri
     */
    private static Uri calendarsUri() {
        // Below API 14 the framework constant is not used, so the same calendars URI is built from
        // its literal string.
        return Build.VERSION.SDK_INT >= 14 ? CalendarContract.Calendars.CONTENT_URI : Uri.parse("content://com.android.calendar/calendars");
    }

    /**
     * Find a calendar by calendar owner
     */
    public final ApiCacheEntry findByOwner(String owner) {
        // sqlEscapeString quotes and escapes the value for the selection; String.valueOf turns a
        // null owner into the text "null". No sort order is passed, so with several matches the
        // first is whichever the provider returns first.
        ArrayList<ApiCacheEntry> results = this.query("ownerAccount=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner)), false);
        return results.size() == 0 ? null : results.get(0);
    }

    /**
     * General query method to find synced calendars. The results are cached if requested.
     */
    public final ArrayList<ApiCacheEntry> query(String where, boolean cache) {
        ArrayList<ApiCacheEntry> entries = new ArrayList<ApiCacheEntry>();
        where = where == null ? "sync_events=\"1\"" : where + " AND sync_events=\"1\"";
        String[] projection = new String[]{"_id", "calendar_displayName", "account_name", "calendar_timezone", "calendar_color", "calendar_color_index", "ownerAccount", "sync_events", "calendar_access_level", "account_type", "visible", "allowedAvailability", "maxReminders"};
        // There are no selection arguments, so any value in where must already be escaped by the
        // caller.
        Cursor cursor = this.context.getContentResolver().query(ApiCache.calendarsUri(), projection, where, null, null);
        // A null cursor yields an empty list; with cache set this still makes the cache non-null,
        // so findById will not query again.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ApiCacheEntry entry = new ApiCacheEntry(this.context, cursor.getLong(cursor.getColumnIndex("_id")));
                    entry.name = cursor.getString(cursor.getColumnIndex("calendar_displayName"));
                    entry.accountName = cursor.getString(cursor.getColumnIndex("account_name"));
                    entry.accountType = cursor.getString(cursor.getColumnIndex("account_type"));
                    entry.syncEvents = cursor.getInt(cursor.getColumnIndex("sync_events")) == 1;
                    entry.accessLevel = cursor.getInt(cursor.getColumnIndex("calendar_access_level"));
                    String tz = cursor.getString(cursor.getColumnIndex("calendar_timezone"));
                    if (tz != null) {
                        // When the column is null the entry keeps its default time zone.
                        entry.timeZone = TimeZone.getTimeZone(tz);
                    }
                    entry.colorIndex = cursor.getString(cursor.getColumnIndex("calendar_color_index"));
                    entry.color = cursor.getInt(cursor.getColumnIndex("calendar_color"));
                    // Forces the alpha byte to fully opaque, e.g. 0x00336699 becomes 0xFF336699.
                    entry.color = entry.color | 0xff000000;
                    entry.ownerAccount = cursor.getString(cursor.getColumnIndex("ownerAccount"));
                    entry.maxReminders = cursor.getInt(cursor.getColumnIndex("maxReminders"));
                    // Empty segments are skipped, so "" or null (as insert writes for none) gives an
                    // empty array and "0,,1" gives {0, 1}. A non-numeric segment throws
                    // NumberFormatException.
                    String availability = cursor.getString(cursor.getColumnIndex("allowedAvailability"));
                    for (String i : (availability == null ? "" : availability).split(",")) {
                        if (i.length() <= 0) continue;
                        entry.allowedAvailability = ArrayAppendUtils.appendInt(entry.allowedAvailability, Integer.parseInt(i));
                    }
                    entry.visible = cursor.getInt(cursor.getColumnIndex("visible")) == 1;
                    entries.add(entry);
                }
            } finally {
                // Runs even if a row throws while parsing, so the cursor is always closed.
                cursor.close();
            }
        }
        if (cache) {
            // A filtered query with cache set leaves the cache holding only that subset, and
            // findById then searches only those calendars.
            this.entries = entries;
        }

        return entries;
    }

    /**
     * Find calendar by id, filling the cache first if it is empty.
     */
    public final ApiCacheEntry findById(long id) {
        // The provider is read only on the first call; later changes show up only through insert
        // or another caching query.
        if (this.entries == null) {
            this.query(null, true);
        }
        ApiCacheEntry result = null;
        for (ApiCacheEntry entry : this.entries) {
            if (entry.id != id) continue;
            result = entry;
            break;
        }


        // Null when no cached calendar has this id.
        return result;
    }

    /**
     * Insert a calendar. Also modifies the cache if it exists
     */
    @Deprecated
    public final void insert(ApiCacheEntry entry) {
        ContentValues values = new ContentValues();
        Uri uri = ApiCache.calendarsUri();
        // Any caller-set level is overwritten; 200 is below 400, so the inserted entry's
        // isEditable returns false.
        entry.accessLevel = 200;
        values.put("calendar_displayName", entry.name);
        values.put("name", entry.name);
        values.put("account_name", entry.accountName);
        values.put("ownerAccount", entry.ownerAccount);
        values.put("sync_events", 1);
        values.put("calendar_color", entry.color);
        values.put("calendar_timezone", entry.timeZone.getID());
        values.put("calendar_access_level", entry.accessLevel);
        values.put("account_type", "LOCAL");
        // allowedAvailabilityString gives null when there are no values, which query reads back as
        // an empty array.
        values.put("allowedAvailability", entry.allowedAvailabilityString());
        // The calendar provider accepts new calendars only from sync adapters, which is why the
        // URI carries caller_is_syncadapter together with the account name and type.
        uri = uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("account_name", entry.accountName).appendQueryParameter("account_type", entry.accountType).build();
        // The provider returns the new row's URI; its last path segment is the new calendar id.
        entry.id = (long)Integer.parseInt(this.context.getContentResolver().insert(uri, values).getLastPathSegment());

        if (this.entries != null) {
            // When the cache is not loaded yet, the next findById load picks this calendar up,
            // since sync_events was written as 1.
            this.entries.add(entry);
        }
    }

}
