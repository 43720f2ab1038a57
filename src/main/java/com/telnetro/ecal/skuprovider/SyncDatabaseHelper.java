/*
 * Creates and migrates the ecal_sync.db file at schema version 2, which holds one syncdata table
 * keyed by sku.
 */
package com.telnetro.ecal.skuprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class SyncDatabaseHelper extends SQLiteOpenHelper {

	final SkuSyncProvider provider;
	public SyncDatabaseHelper(SkuSyncProvider syncProvider, Context context) {
		super(context, "ecal_sync.db", null, 2);
		this.provider = syncProvider;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// UNIQUE (sku) ON CONFLICT REPLACE makes inserting an existing sku delete the old row
			// and store the new one, so the table holds at most one row per sku.
			db.execSQL("CREATE TABLE syncdata(_id INTEGER PRIMARY KEY, last_sync INTEGER NOT NULL, interval INTEGER NOT NULL, sku TEXT NOT NULL, url TEXT, UNIQUE (sku) ON CONFLICT REPLACE);");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("SkuSyncProvider", "updating database from version: " + oldVersion + " to version: " + newVersion);
		if (oldVersion < 2) {
			db.beginTransaction();
			try {
				// SQLite cannot add a table constraint in place, so the table is rebuilt through a
				// copy; if two old rows share a sku, only one survives the copy.
				db.execSQL("CREATE TABLE TEMP_XXX(_id INTEGER PRIMARY KEY, last_sync INTEGER NOT NULL, interval INTEGER NOT NULL, sku TEXT NOT NULL, url TEXT, UNIQUE (sku) ON CONFLICT REPLACE);");
				db.execSQL("INSERT INTO TEMP_XXX (_id,last_sync,interval,sku,url) SELECT _id,last_sync,interval,sku,url FROM syncdata");
				db.execSQL("DROP TABLE syncdata");
				db.execSQL("ALTER TABLE TEMP_XXX RENAME TO syncdata");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade reaches here with oldVersion above 2, so the rebuild is skipped and the data
		// stays as it is.
		onUpgrade(db, oldVersion, newVersion);
	}
}
