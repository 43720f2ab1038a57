/*
 * Handles asynchronous results for SyncManager. A lookup with token 0 inserts a default row for a
 * missing sku, and an insert with token 1 calls the SyncCallback passed as its cookie.
 */
package com.telnetro.ecal.skuprovider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class SyncQueryHandler extends AsyncQueryHandler {

    public SyncQueryHandler(ContentResolver cr) {
        super(cr);
    }

    @Override
    protected final void onInsertComplete(int token, Object cookie, Uri uri) {
        if (token != 1) {
            return;
        }
        ((SyncCallback) cookie).onComplete();

    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (token != 0) {
            return;
        }
        String sku = (String) cookie;

        if (cursor.getCount() == 0) {
            ContentValues vals = new ContentValues();
            vals.put("sku", sku);
            vals.put("last_sync", 0);
            // last_sync 0 makes the new row due at the next getStaleSyncs, then every 600 seconds.
            // The insert uses token 0, so onInsertComplete ignores it.
            vals.put("interval", 600);
            startInsert(0, sku, SyncUris.syncUri, vals);
        }
        cursor.close();
    }
}
