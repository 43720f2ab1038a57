/*
 * Registers a content provider under the CONTENT_URI authority that holds no data: queries, types
 * and inserts all give null, and updates and deletes report zero rows.
 */
package com.telnetro.ecal.iapsync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class CustomCalendarProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.telnetro.ecal.PROVIDER/calendars");
    @Override
    public boolean onCreate() {
        // Returning true reports a successful start, although nothing is set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings2, String s2) {
        return null;
    }

    @Override public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        // Zero tells callers that no row was changed; delete below does the same.
        return 0;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }
}
