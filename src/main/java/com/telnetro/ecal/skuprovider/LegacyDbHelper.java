/*
 * Opens the old db.sqlite database at version 1 so its calendars can be read during migration.
 * onCreate and onUpgrade do nothing, so this helper never builds or changes that schema. close
 * logs when debugLogging is set and closes the held database, if one is set, before closing the
 * helper itself.
 */
package com.telnetro.ecal.skuprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Deprecated helper for the old db.sqlite database, read when migrating
 * calendars into the content provider based database.
 */
@Deprecated
public final class LegacyDbHelper extends SQLiteOpenHelper {

    public boolean debugLogging = false;
    private String databaseName = "db.sqlite";
    public String databasePath;
    private SQLiteDatabase database;
    private Context context;


    @Deprecated
    public LegacyDbHelper(Context context) {
        super(context, "db.sqlite", null, 1);
        // Absolute path of the same file the helper opens, for callers that need its location on
        // disk.
        this.databasePath = context.getDatabasePath(databaseName).getAbsolutePath();
        this.context = context;
    }

    @Override
    @Deprecated
    public final void onCreate(SQLiteDatabase database) {
        // noop
    }

    @Override @Deprecated
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // noop
    }

    @Override
    @Deprecated
    public final synchronized void close() {
        if (this.debugLogging) {
            Log.i("hub", "Database: close()");
        }

        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }
}
