/*
 * Static entry points for the sync table: making sure rows exist for skus, copying calendars out
 * of the legacy database, and listing rows whose sync is due. All reads and writes go through the
 * content resolver at SyncUris.syncUri. Asynchronous work runs on one shared SyncQueryHandler,
 * created on first use.
 */
package com.telnetro.ecal.skuprovider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SyncManager {
    public static SyncQueryHandler queryHandler;

    /**
     * Created once and kept in a static field, bound to the resolver of the first context passed.
     */
    public static void ensureQueryHandler(Context context) {
        if (queryHandler == null) {
            queryHandler = new SyncQueryHandler(context.getContentResolver());
        }
    }
    public static void insertMissingSkus(Context context, List<String> skus) {
        SyncManager.ensureQueryHandler(context);

        SyncQueryHandler handler = SyncManager.queryHandler;
        final int skusLength = skus.size();
        for (int i = 0; i < skusLength; ++i) {
            String sku = skus.get(i);

            // Token 0 with the sku as cookie makes SyncQueryHandler insert a default row when the
            // lookup finds nothing; this method returns before any query finishes. A sku listed
            // twice may be inserted twice, but the unique sku constraint keeps one row.
            handler.startQuery(0, sku, SyncUris.syncUri, new String[]{"sku"}, "sku=?", new String[]{sku}, null);
        }
    }



    public static void migrateLegacyCalendars(Context context, LegacyDbHelper legacyDbHelper) {
        final SQLiteDatabase db = legacyDbHelper.getReadableDatabase();
        final Cursor c = db.query("calendars",
                new String[]{"_id", "calendarLastSync", "calendarURL", "calendarSKU", "calendarSyncInterval"},
                null,
                null,
                null,
                null,
                null
        );
        if (c == null) {
            return;
        }
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                long lastSync = c.getLong(1);
                String url = c.getString(2);
                String sku = c.getString(3);
                long interval = c.getLong(4);

                // The legacy _id is not copied, so the provider assigns new ids; calendarLastSync
                // becomes last_sync, and the other columns map the same way.
                ContentProviderOperation op = ContentProviderOperation.newInsert(SyncUris.syncUri)
                        .withValue("last_sync", lastSync)
                        .withValue("url", url)
                        .withValue("sku", sku)
                        .withValue("interval", interval)
                        .build();
                ops.add(op);
            }
        } finally {
            c.close();
        }
        try {
            // All inserts are sent in one batch to the authority of the sync uri; an empty
            // calendars table gives an empty batch. Failures are rethrown unchecked.
            context.getContentResolver().applyBatch("com.telnetro.ecal.syncdata", ops);
        } catch (RemoteException|OperationApplicationException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }



	public static List<Sku> getStaleSyncs(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(SyncUris.syncUri, new String[]{"_id", "last_sync", "url", "sku", "interval"}, null, null, null);

		if (cursor == null) {
			return Collections.emptyList();
		}

		final long now = TimeProviderHolder.provider.currentTimeMillis();

		List<Sku> result = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				// Example: last_sync 1,000,000 ms with interval 600 s becomes due once now passes
				// 1,600,000, but not at exactly 1,600,000. Rows added by SyncQueryHandler have
				// last_sync 0, so they are due at once.
				long last = cursor.getLong(1);
				String url = cursor.getString(2);
				String sku = cursor.getString(3);
				long interval = cursor.getLong(4);

				// interval is in seconds, timestamps in milliseconds
				if (last + (interval * 1000) < now) {
					// sync is due
					result.add(new Sku(id, sku, url, last, interval));
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
