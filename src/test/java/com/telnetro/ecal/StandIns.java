package com.telnetro.ecal;

import android.content.ContentProvider;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import standins.CalendarProvider;
import standins.ContactsProvider;

/**
 * Registers the stand-ins of stubs/ that Robolectric does not give: the start and every test call
 * {@link #register()} before the app's code runs.
 */
public final class StandIns {

    /** The providers of the last call, shut down by the next so that their databases are closed. */
    private static ContentProvider[] providers = {};

    private StandIns() {
    }

    public static void register() {
        for (ContentProvider provider : providers) {
            provider.shutdown();
        }
        providers = new ContentProvider[] {
                Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY),
                Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY),
        };
    }
}
