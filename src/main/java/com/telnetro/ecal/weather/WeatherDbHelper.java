package com.telnetro.ecal.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class WeatherDbHelper extends SQLiteOpenHelper {
    final WeatherProvider provider;

    /**
     * Create a helper object to create, open, and/or manage the weather database.
     * The database is not actually created or opened until one of
     * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
     *
     * @param provider
     *         the provider owning this helper
     * @param context
     *         to use to open or create the database
     */
    public WeatherDbHelper(final WeatherProvider provider, final Context context) {
        // Version 1. Raising it calls onUpgrade, which changes nothing, so schema changes also
        // need code there.
        super(context, "Weather.db", null, 1);
        this.provider = provider;
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // ON CONFLICT REPLACE makes an insert for an existing (forecastDay, locationWoeId)
            // pair replace that row instead of failing. This keeps one row per day and location.
            db.execSQL(
                    "CREATE TABLE weather " +
                            "(_id INTEGER PRIMARY KEY," +
                            " forecastDay INTEGER NOT NULL," +
                            " locationWoeId TEXT NOT NULL," +
                            " tempLow INTEGER NOT NULL," +
                            " tempHigh INTEGER NOT NULL," +
                            " lastUpdate INTEGER NOT NULL," +
                            " conditionCode INTEGER NOT NULL," +
                            " unit TEXT NOT NULL," +
                            " UNIQUE (forecastDay, locationWoeId) ON CONFLICT REPLACE" +
                            ");"
            );
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignored since we have just one version
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routes a downgrade to onUpgrade, so it changes nothing instead of throwing as
        // SQLiteOpenHelper does by default.
        this.onUpgrade(db, oldVersion, newVersion);
    }
}
