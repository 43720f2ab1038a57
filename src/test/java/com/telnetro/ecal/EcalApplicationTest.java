/*
 * Checks that the application's start copies the rows of an older database table into the sync
 * provider, and does so only once. The test writes that table into the app's database file and
 * clears the preference key that marks the copy. It then calls onCreate and reads the provider
 * back as one string. A second onCreate, run after the provider is emptied, must add nothing.
 */
package com.telnetro.ecal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnetro.ecal.skuprovider.SkuSyncProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EcalApplicationTest {
    private final EcalApplication app = (EcalApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIns.register();
    }

    /**
     * Serialises every provider row as url|sku|interval|last_sync followed by a semicolon, so an
     * empty provider gives the empty string. No sort order is passed, so rows come in the
     * provider's own order.
     */
    private String syncRows() {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(SkuSyncProvider.contentUri,
                new String[]{"url", "sku", "interval", "last_sync"}, null, null, null)) {
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append('|').append(c.getString(1)).append('|')
                        .append(c.getLong(2)).append('|').append(c.getLong(3)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void theOldDatabaseIsMovedOnceWhenTheStoreIsOn() {
        // The first start of this version, with the old version's database of bought calendars.
        File path = app.getDatabasePath("db.sqlite");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendarLastSync INTEGER, calendarURL TEXT,"
                + " calendarSKU TEXT, calendarSyncInterval INTEGER)");
        old.execSQL("INSERT INTO calendars VALUES (7, 1000, 'https://calendars.vendor.example/holidays.ics', 'holidays_de', 86400)");
        old.close();
        // Removing this key makes the next onCreate behave as the first start of this version. The
        // second onCreate below is expected to find the copy already done.
        EcalApplication.defaultPrefs.edit().remove("legacy_db_converted").commit();
        app.onCreate();
        // The old row maps column by column: calendarURL to url, calendarSKU to sku,
        // calendarSyncInterval 86400 to interval, and calendarLastSync 1000 to last_sync. The old
        // _id 7 is not carried over.
        assertEquals("https://calendars.vendor.example/holidays.ics|holidays_de|86400|1000;", syncRows());

        // Later starts leave the sync rows alone.
        app.getContentResolver().delete(SkuSyncProvider.contentUri, null, null);
        app.onCreate();
        assertEquals("", syncRows());
    }
}
