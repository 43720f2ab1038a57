/*
 * Imports a calendar file through ICSParseActivity and then syncs its feed through
 * CalendarsSyncAdapterService. After each step it checks the calendar provider and the sync
 * provider's rows. Each test writes the file into the cache directory, opens it with a VIEW
 * intent, confirms the dialog and waits for the activity that the import starts. FeedServer.put
 * changes what a feed path serves before sync() runs the adapter the way the system would. The
 * tests sleep past the feed's one-second interval before syncing it again.
 */
package com.telnetro.ecal;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import com.telnetro.ecal.iapsync.CalendarsSyncAdapterService;
import com.telnetro.ecal.skuprovider.SkuSyncProvider;
import com.telnetro.ecal.util.Md5Hasher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standins.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An .ics file opened from another app is imported as a local calendar, and the feed that it names,
 * like that of a bought calendar, is synced by the app's sync adapter from the feed server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ICSParseActivityTest {
    /**
     * The URL that each file names in X-SYNC-URL, and that the sync adapter later fetches from
     * FeedServer.
     */
    private static final String FEED = "https://" + FeedServer.HOST + "/team.ics";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIns.register();
    }

    /** A calendar file as servers write it: CRLF lines, times local to the calendar's zone. */
    private static String ics(String ttl, String... events) {
        // The TTL in the header ends up in the feed row's interval column; after a sync of a PT1S
        // feed that column reads 1.
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nX-WR-CALNAME:Team days\r\n"
                + "X-WR-TIMEZONE:Australia/Sydney\r\nX-PUBLISHED-TTL:" + ttl + "\r\nX-SYNC-URL:" + FEED + "\r\n");
        for (String event : events) {
            // Events are written with '|' in place of line breaks, and here each '|' becomes CRLF.
            // So "UID:party|SUMMARY:Summer party" becomes two property lines.
            ics.append("BEGIN:VEVENT\r\n").append(event.replace("|", "\r\n")).append("\r\nEND:VEVENT\r\n");
        }
        return ics.append("END:VCALENDAR\r\n").toString();
    }

    /**
     * The stand-up's times have no TZID and are read in the calendar's X-WR-TIMEZONE. The party is
     * a DATE value, and the first test expects it stored with the UTC zone.
     */
    private static final String STANDUP = "UID:standup|SUMMARY:Stand-up|DTSTART:20250106T090000|DTEND:20250106T091500|RRULE:FREQ=WEEKLY";
    private static final String PARTY = "UID:party|SUMMARY:Summer party|DTSTART;VALUE=DATE:20250214";

    /** Opens the file as a file manager does (a VIEW of its file: URI) and confirms the dialog. */
    private ICSParseActivity open(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        // The component is resolved from the manifest's filter for file: URIs, so the intent
        // reaches ICSParseActivity the way another app's VIEW would.
        view.setComponent(view.resolveActivity(context.getPackageManager()));
        ICSParseActivity activity = Robolectric.buildActivity(ICSParseActivity.class, view).setup().get();
        // Presses the positive button of the newest dialog. For an unreadable file, the next
        // dialog is the error dialog, which the caller reads afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity that the import ends by starting, once the background import is done. */
    private static Intent started(ICSParseActivity activity) throws Exception {
        // The import runs in the background, so this polls up to 500 times with a 10 ms sleep
        // each, about five seconds. peek does not consume the intent, while getNextStartedActivity
        // does, so a later call sees the next started activity.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private List<String> rows(Uri uri, String selection, String... columns) {
        List<String> rows = new ArrayList<>();
        // Rows are sorted by the first requested column so the expected strings have a fixed
        // order, and each row's columns are joined with '|'.
        try (Cursor c = context.getContentResolver().query(uri, columns, selection, null, columns[0])) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < columns.length; i++) {
                    row.append('|').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** A sync as the system runs it: through the binder of the app's sync adapter service. */
    private void sync() throws Exception {
        // The authority and account type are those of the app's calendar sync adapter, with 30
        // seconds allowed for the sync to finish.
        StandIns.sync(CalendarsSyncAdapterService.class, "com.telnetro.ecal.PROVIDER",
                new Account("ann@example.com", "com.telnetro.ecal.ACCOUNT"), 30);
    }

    @Test
    public void importsTheFileThenSyncsItsFeed() throws Exception {
        File file = new File(context.getCacheDir(), "team.ics");
        Files.writeString(file.toPath(), ics("PT1H", STANDUP, PARTY));
        Intent calendar = started(open(file));
        assertEquals("com.telnetro.ecal.EcalActivity", calendar.getComponent().getClassName());
        assertTrue(calendar.getBooleanExtra("fromIcsParser", false));
        // The imported calendar is local. Its owner account is the package name and the file name
        // joined by '#', and its zone comes from X-WR-TIMEZONE.
        assertEquals("[Team days|LOCAL|com.telnetro.ecal#team.ics|Australia/Sydney]", rows(CalendarContract.Calendars.CONTENT_URI,
                null, "calendar_displayName", "account_type", "ownerAccount", "calendar_timezone").toString());
        String events = "Stand-up|Australia/Sydney|standup, Summer party|UTC|party";
        // sync_data1 holds each event's UID, which later syncs use to match the feed's events to
        // stored rows.
        assertEquals("[" + events + "]", rows(CalendarContract.Events.CONTENT_URI, null, "title", "eventTimezone", "sync_data1").toString());
        // The weekly event stays at 9:00 in Sydney after its summer time ends (5 May 2025, 9:00 AEST).
        Uri may = Uri.parse("content://com.android.calendar/instances/when/1746360000000/1746446400000");
        // The two numbers in the instances URI bound the query window in epoch milliseconds.
        // Exactly one stand-up instance must fall inside it.
        assertEquals("[1746399600000|Stand-up]", rows(may, null, "begin", "title").toString());
        // The feed row's sku is the same string as the calendar's owner account. A last_sync of 0
        // shows that the file import itself did not sync the feed.
        assertEquals("[" + FEED + "|com.telnetro.ecal#team.ics|600|0]",
                rows(SkuSyncProvider.contentUri, null, "url", "sku", "interval", "last_sync").toString());

        // The feed has changed: the stand-up renamed, the party cancelled, a new event.
        FeedServer.put("/team.ics", ics("PT1S", STANDUP.replace("Stand-up", "Video stand-up"), PARTY + "|DELETED:TRUE",
                "UID:plan|SUMMARY:Planning|DTSTART:20250301T140000|DTEND:20250301T150000"));
        sync();
        assertEquals("[Team days]", rows(CalendarContract.Calendars.CONTENT_URI, null, "calendar_displayName").toString());
        events = "Planning|Australia/Sydney|plan, Video stand-up|Australia/Sydney|standup";
        // The cancelled party is marked deleted rather than removed, so deleted=0 filters it out.
        // The renamed stand-up keeps its UID and appears once.
        assertEquals("[" + events + "]", rows(CalendarContract.Events.CONTENT_URI, "deleted=0", "title", "eventTimezone", "sync_data1").toString());
        List<String> row = rows(SkuSyncProvider.contentUri, null, "interval", "last_sync");
        // The interval now comes from the PT1S TTL, and a positive last_sync records that the sync
        // ran.
        assertEquals("1", row.get(0).split("\\|")[0]);
        assertTrue(Long.parseLong(row.get(0).split("\\|")[1]) > 0);

        // Once the new interval has passed, the unchanged feed is answered "not modified".
        Thread.sleep(1100);
        sync();
        // FeedServer.answers records each status code it sent. A final 304 means the adapter asked
        // conditionally, and the events must stay as they were.
        assertEquals(Integer.valueOf(304), FeedServer.answers.get(FeedServer.answers.size() - 1));
        assertEquals("[" + events + "]", rows(CalendarContract.Events.CONTENT_URI, "deleted=0", "title", "eventTimezone", "sync_data1").toString());
    }

    @Test
    public void aBoughtCalendarsFeedMakesItsCalendarOnceAndKeepsItUpToDate() throws Exception {
        String feed = "https://" + FeedServer.HOST + "/holidays.ics";
        ContentValues row = new ContentValues();
        row.put("sku", "holidays_de");
        row.put("url", feed);
        row.put("interval", 600);
        row.put("last_sync", 0);
        // A bought calendar's feed row is inserted straight into the sync provider, with no
        // calendar yet and a last_sync of 0.
        context.getContentResolver().insert(SkuSyncProvider.contentUri, row);
        FeedServer.put("/holidays.ics", ics("PT1S", PARTY));
        sync();
        // Sleeping past the one-second interval lets the second sync fetch the changed feed.
        Thread.sleep(1100);
        FeedServer.put("/holidays.ics", ics("PT1S", PARTY.replace("Summer", "Harbour")));
        sync();
        // The second sync made no second calendar. The bought calendar's account name is e-cal,
        // and its owner account joins the package name, '#', the sku, ':' and the MD5 hex of the
        // feed URL.
        assertEquals("[Team days|e-cal|com.telnetro.ecal#holidays_de:" + Md5Hasher.md5Hex(feed) + "]", rows(CalendarContract.Calendars.CONTENT_URI,
                null, "calendar_displayName", "account_name", "ownerAccount").toString());
        // The changed summary renamed the stored event instead of adding a new one.
        assertEquals("[Harbour party]", rows(CalendarContract.Events.CONTENT_URI, "deleted=0", "title").toString());
    }

    @Test
    public void aFileOpenedAgainIsNotImportedTwiceAndAnUnreadableOneShowsTheError() throws Exception {
        File file = new File(context.getCacheDir(), "team.ics");
        Files.writeString(file.toPath(), ics("PT1H", STANDUP));
        started(open(file));
        // Opening the same file again still ends in the main activity, yet adds no second calendar
        // and no duplicate events.
        assertEquals("com.telnetro.ecal.EcalActivity", started(open(file)).getComponent().getClassName());
        assertEquals(1, rows(CalendarContract.Calendars.CONTENT_URI, null, "_id").size());
        assertEquals("[Stand-up]", rows(CalendarContract.Events.CONTENT_URI, null, "title").toString());

        // A file that does not exist cannot be read, so the import shows an error dialog instead.
        ICSParseActivity missing = open(new File(context.getCacheDir(), "gone.ics"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.ics_file_parse_error), shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissing the error dialog leads to the main activity as well.
        assertEquals("com.telnetro.ecal.EcalActivity", started(missing).getComponent().getClassName());
    }
}
