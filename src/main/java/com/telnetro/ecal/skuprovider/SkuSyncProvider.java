/*
 * Serves the sync table through a content provider backed by SyncDatabaseHelper. Each call turns
 * the uri, plus any caller selection, into a table and selection through UriInfo and runs the
 * matching SQLite operation. Writes that change rows notify observers of the uri, and query
 * cursors register for that uri, so open cursors learn of those changes.
 */
package com.telnetro.ecal.skuprovider;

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

public class SkuSyncProvider extends ContentProvider {

    private SQLiteOpenHelper dbHelper;
    public static final Uri contentUri = Uri.parse("content://com.telnetro.ecal.syncdata/syncdata");

    @Override
    public boolean onCreate() {
        dbHelper = new SyncDatabaseHelper(this, getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final UriInfo request = new UriInfo(uri, null, null);
        // No caller selection is passed, so any selection UriInfo reports comes from the uri
        // itself; such a uri names single rows and gets an item type.
        if (TextUtils.isEmpty(request.selection)) {
            return "vnd.android.cursor.dir/" + request.table;
        } else {
            return "vnd.android.cursor.item/" + request.table;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final UriInfo request = new UriInfo(uri, selection, selectionArgs);
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(request.table);
        final Cursor cursor = builder.query(dbHelper.getWritableDatabase(), projection, request.selection, request.selectionArgs, null, null, sortOrder);
        // Cursors watch descendants of this uri as well, so the row uris that insert notifies also
        // reach a cursor opened on the table uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final UriInfo request = new UriInfo(uri);
        final long insertId = dbHelper.getWritableDatabase().insert(request.table, null, values);
        Uri insertUri = null;
        // SQLite insert returns -1 on failure, in which case null is returned and nothing is
        // notified; on success the id is appended, so row 7 gives .../syncdata/7.
        if (insertId > 0) {
            insertUri = ContentUris.withAppendedId(uri, insertId);
            notifyChange2(insertUri);
        }
        return insertUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final UriInfo request = new UriInfo(uri);
        int inserted = 0;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All rows go in one transaction, so observers receive a single notification instead of
        // one per row.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                final long insertId = db.insert(request.table, null, cv);
                // Returning before setTransactionSuccessful makes endTransaction roll back every
                // row of this batch, and no notification is sent.
                if (insertId < 0) {
                    return inserted;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange2(uri);

        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final UriInfo request = new UriInfo(uri, selection, selectionArgs);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int deleted = db.delete(request.table, request.selection, request.selectionArgs);
        // Observers are woken only when rows were actually removed; update below follows the same
        // rule.
        if (deleted > 0) {
            notifyChange2(uri);
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final UriInfo request = new UriInfo(uri, selection, selectionArgs);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int updated = db.update(request.table, values, request.selection, request.selectionArgs);
        if (updated > 0) {
            notifyChange2(uri);
        }
        return updated;
    }

    private void notifyChange2(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
