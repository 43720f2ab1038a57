/*
 * Registers a content provider for the calendars URI that stores nothing: query and getType return
 * null, insert returns null, update and delete report zero rows, and onCreate returns true so the
 * provider counts as loaded.
 */
package com.telnetro.ecal.services.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class CustomCalendarProvider extends ContentProvider {

    /**
     * Shared URI that other classes use to address this provider's calendars path.
     */
    public static final Uri calendarsUri = Uri.parse("content://com.telnetro.ecal.PROVIDER/calendars");

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
