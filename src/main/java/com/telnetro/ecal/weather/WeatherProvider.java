/*
 * Content provider over the single SQLite weather table managed by WeatherDbHelper. Queries attach
 * the request URI to the returned cursor so it is told of later changes. Inserts, bulk inserts,
 * deletes and updates notify only when they actually changed rows, except that an empty bulk
 * insert still notifies.
 */
package com.telnetro.ecal.weather;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.telnetro.ecal.util.UriInfo;

/**
 * UriInfo derives the table, and any row condition, from the URI. Every write that changes
 * rows notifies that URI, which reaches WeatherChangeNotifier through its descendant observer.
 */
public class WeatherProvider extends ContentProvider {

    /**
     * Authority and path that WeatherContract.WEATHER_URI exposes; observers registered on it with
     * descendants also see row URIs built from it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.telnetro.ecal.weather/Weather");

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; that happens on the first
        // getWritableDatabase call.
        dbHelper = new WeatherDbHelper(this, getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        UriInfo fragment = new UriInfo(uri, null, null);
        // A URI for which UriInfo produces no row condition maps to the directory type; one with a
        // condition maps to the single-item type.
        if (TextUtils.isEmpty(fragment.selection)) {
            return "vnd.android.cursor.dir/" + fragment.table;
        } else {
            return "vnd.android.cursor.item/" + fragment.table;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriInfo fragment = new UriInfo(uri, selection, selectionArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(fragment.table);
        // Reads also go through the writable database, which creates the table on first use.
        Cursor cursor = builder.query(dbHelper.getWritableDatabase(), projection, fragment.selection, fragment.selectionArgs, null, null, sortOrder);
        // Lets cursor observers refresh when notifyChange fires on this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        UriInfo fragment = new UriInfo(uri);
        // The table's UNIQUE (forecastDay, locationWoeId) ON CONFLICT REPLACE means a repeat day
        // and location replaces the old row.
        long rowId = dbHelper.getWritableDatabase().insert(fragment.table, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so the method then returns null and sends
        // no notification.
        if (rowId > 0) {
            result = ContentUris.withAppendedId(uri, rowId);
            // Notifies the new row's URI, e.g. the request URI with "/7" appended for row 7.
            notifyChange(result);
        }
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final UriInfo fragment = new UriInfo(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All rows share one transaction so a failure leaves none of them stored.
        db.beginTransaction();

        try {
            for (ContentValues item : values) {
                long row = db.insert(fragment.table, null, item);
                // Returning inside try still runs the finally, which ends the transaction without
                // marking it successful, so earlier inserts roll back and nothing is notified.
                if (row < 0) return 0;
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Reached also for an empty array, which notifies and returns 0.
        notifyChange(uri);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriInfo fragment = new UriInfo(uri, selection, selectionArgs);
        int rowCount = dbHelper.getWritableDatabase().delete(fragment.table, fragment.selection, fragment.selectionArgs);
        // Notifies only when rows were actually removed.
        if (rowCount > 0) {
            notifyChange(uri);
        }
        return rowCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriInfo fragment = new UriInfo(uri, selection, selectionArgs);
        int rowCount = dbHelper.getWritableDatabase().update(fragment.table, values, fragment.selection, fragment.selectionArgs);
        // Same rule as delete: zero changed rows means no notification.
        if (rowCount > 0) {
            notifyChange(uri);
        }
        return rowCount;
    }

    private void notifyChange(Uri uri) {
        // A null observer means no observer is excluded from the change notification.
        getContext().getContentResolver().notifyChange(uri, null);
    }

}
