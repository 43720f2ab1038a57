/*
 * Sets up, inside Robolectric, what the app's code expects from a device and the network. This
 * covers a calendar and a contacts content provider, the servers of the standins package, the
 * manifest's sync adapter types, a billing service bound for the store's bind intent, and geocoder
 * places. register() rebuilds all of this on each call: it shuts down the previous providers and
 * clears static singletons that would still hold the previous test's application. The other
 * methods add sample calendar and contact rows, pump the main looper while background threads
 * work, and drive a sync adapter through its binder the way the system does.
 */
package com.telnetro.ecal;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.telnetro.ecal.skuprovider.SyncManager;
import com.telnetro.ecal.util.icons.AppPreferences;
import com.telnetro.ecal.util.icons.CalendarRepository;
import com.telnetro.ecal.weather.WeatherChangeNotifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standins.AccountServer;
import standins.AttachmentServer;
import standins.CalendarProvider;
import standins.ContactsProvider;
import standins.FeedServer;
import standins.FeedbackServer;
import standins.GoogleTasksServer;
import standins.PlayBillingService;
import standins.WeatherServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the stand-ins of stubs/ that Robolectric does not give: the start and every test call
 * {@link #register()} before the app's code runs.
 */
public final class StandIns {

    /** The providers of the last call, shut down by the next so that their databases are closed. */
    private static ContentProvider[] providers = {};

    /** The Play billing service: it answers unpaid; a test may call its setBought. */
    public static PlayBillingService billing;
    /** The account server: its users and the password resets asked for. */
    public static AccountServer accounts;
    /** The attachment server: the files uploaded to it. */
    public static AttachmentServer attachments;

    /**
     * Only static members, so no instances are made.
     */
    private StandIns() {
    }

    public static void register() {
        // The previous call's providers are shut down before new ones open their databases; on the
        // first call the array is empty and nothing is shut down.
        for (ContentProvider provider : providers) {
            provider.shutdown();
        }
        // Each provider is created and registered under its authority, so the app's content
        // resolver calls on these authorities reach these instances.
        providers = new ContentProvider[] {
                Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY),
                Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY),
        };
        Application app = RuntimeEnvironment.getApplication();
        // each test has a new application: the user store must not keep the last one's
        ReflectionHelpers.setStaticField(UserPreferencesProvider.class, "instance", null);
        // The other two singletons are reset the same way, so they are rebuilt with this test's
        // application.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(WeatherChangeNotifier.class, "instance", null);
        // Static fields cleared so the app's code creates them afresh for this test.
        CalendarRepository.provider = null;
        SyncManager.queryHandler = null;
        // An IOException while starting any server becomes an unchecked exception, which fails the
        // test during setup.
        try {
            accounts = AccountServer.start();
            GoogleTasksServer.register();
            FeedbackServer.start();
            FeedServer.start();
            WeatherServer.register();
            attachments = AttachmentServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // two places, and a week of forecasts from today for Berlin: sunny, 20..26 °C high
        WeatherServer.clear();
        WeatherServer.addPlace("638242", "Berlin", "Germany", "de", 52.52, 13.40);
        WeatherServer.addPlace("2459115", "New York", "United States", "en", 40.71, -74.01);
        for (int i = 0; i < 7; i++) {
            // The dates follow the current day, so the week starts on whatever day the test runs.
            // The fourth argument, 20 + i, gives 20 on the first day up to 26 on the seventh.
            WeatherServer.addForecast("638242", LocalDate.now().plusDays(i).toString(), 32, 20 + i, 10);
        }
        // Robolectric's content resolver knows no sync adapters by itself. Giving it the types
        // from the manifest lets the app's sync code find its own adapters.
        ShadowContentResolver.setSyncAdapterTypes(syncAdapters(app.getPackageManager()));
        // The store's billing service is declared, given an intent filter for this action, and
        // bound to the billing object, so bindService with this action and package connects to it.
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName playStore = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(playStore);
        shadowOf(app.getPackageManager()).addIntentFilterForService(playStore, new IntentFilter(bind));
        // A new billing object on each call, so purchase state set by one test does not reach the
        // next.
        billing = new PlayBillingService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setPackage("com.android.vending"), playStore, billing);
        // GeocoderShadow matches a place when the lower-cased query contains its name. So the
        // sample event's location "Alexanderplatz, Berlin" finds this place.
        GeocoderShadow.clear();
        GeocoderShadow.addPlace("Alexanderplatz", 52.5219, 13.4132, "Alexanderplatz 1", "10178 Berlin", "Germany");
    }

    /**
     * For the start: a calendar of me@example.com with one event, 3 June 2030 10:00-11:00 UTC, its
     * place, a reminder and two attendees (me, and Ann, a contact with a photo).
     */
    public static void addSampleEvent() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "me@example.com");
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3366CC);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        // Rows in the Calendars table are written as a sync adapter, with the account name and
        // type as query parameters. parseId takes the new row's id from the returned URI.
        long calendarId = ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build(), values));
        values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, "Project meeting");
        values.put(CalendarContract.Events.EVENT_LOCATION, "Alexanderplatz, Berlin");
        values.put(CalendarContract.Events.DESCRIPTION, "Plans for the summer.");
        // Epoch milliseconds 3,600,000 apart, one hour, with the event's zone set to UTC.
        values.put(CalendarContract.Events.DTSTART, 1906711200000L);
        values.put(CalendarContract.Events.DTEND, 1906714800000L);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        long eventId = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, values));
        values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, 15);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
        // The first attendee has no name. A null name gives the invited status, and a named
        // attendee is accepted.
        String[][] attendees = {{"me@example.com", null}, {"ann@example.com", "Ann Smith"}};
        for (String[] attendee : attendees) {
            values = new ContentValues();
            values.put(CalendarContract.Attendees.EVENT_ID, eventId);
            values.put(CalendarContract.Attendees.ATTENDEE_EMAIL, attendee[0]);
            values.put(CalendarContract.Attendees.ATTENDEE_NAME, attendee[1]);
            values.put(CalendarContract.Attendees.ATTENDEE_STATUS, attendee[1] == null
                    ? CalendarContract.Attendees.ATTENDEE_STATUS_INVITED : CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
            resolver.insert(CalendarContract.Attendees.CONTENT_URI, values);
        }
        // A contact with the named attendee's email, so that attendee can be shown with a contact
        // photo.
        addContact("Ann Smith", "ann@example.com", Color.rgb(0xE0, 0x80, 0x30));
    }

    /** A contact with an email address and a photo of one colour. */
    public static void addContact(String name, String email, int photoColor) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty raw contact supplies the id that the three data rows belong to.
        long contact = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        // Name, email and photo rows. The photo row's null value marks where the bitmap bytes go.
        String[][] rows = {
                {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name},
                {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email},
                {ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
            values.put(ContactsContract.Data.MIMETYPE, row[0]);
            values.put("data1", row[1]);
            // For the photo row, data1 stays null and the PNG bytes go into data15, the column
            // that Photo.PHOTO names.
            if (row[1] == null) {
                // A 48 by 48 bitmap filled with the one colour, then compressed to PNG.
                Bitmap photo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
                photo.eraseColor(photoColor);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, png);
                values.put("data15", png.toByteArray());
            }
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /** The sync adapters that the manifest declares, as the system's sync manager would know them. */
    private static SyncAdapterType[] syncAdapters(PackageManager pm) {
        List<SyncAdapterType> types = new ArrayList<>();
        // Finds every service that answers the SyncAdapter action. GET_META_DATA is needed so
        // loadXmlMetaData can open each service's sync-adapter XML.
        for (ResolveInfo info : pm.queryIntentServices(new Intent("android.content.SyncAdapter"), PackageManager.GET_META_DATA)) {
            try (XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, "android.content.SyncAdapter")) {
                // A service without that metadata gives a null parser and is skipped. Each
                // sync-adapter start tag adds one type.
                while (xml != null && xml.next() != XmlResourceParser.END_DOCUMENT) {
                    if (xml.getEventType() == XmlResourceParser.START_TAG && "sync-adapter".equals(xml.getName())) {
                        String ns = "http://schemas.android.com/apk/res/android";
                        // Authority and account type are read from the android namespace
                        // attributes. The two true values mark the adapter as visible to the user
                        // and as supporting uploads.
                        types.add(new SyncAdapterType(xml.getAttributeValue(ns, "contentAuthority"),
                                xml.getAttributeValue(ns, "accountType"), true, true));
                    }
                }
            } catch (Exception e) {
                // A failure while reading the XML fails the setup.
                throw new IllegalStateException(e);
            }
        }
        return types.toArray(new SyncAdapterType[0]);
    }

    /** Runs the main looper until done holds, while background work (tasks, servers) goes on. */
    public static void waitFor(BooleanSupplier done) {
        // The ten-second limit starts at the call. If done already holds, the method returns
        // without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Advances the looper's clock by 20 ms and runs what falls due, then sleeps 20 real ms
            // so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A sync as the system runs it: through the binder of the app's sync adapter service, waiting
     * up to {@code seconds} for it to finish and for its thread to end (the adapter takes the next
     * sync only then).
     */
    public static void sync(Class<? extends Service> type, String authority, Account account, long seconds) throws Exception {
        // Creates the service and runs its onCreate, as starting it would.
        Service service = Robolectric.setupService(type);
        // Binding with the SyncAdapter action returns the adapter's binder, which asInterface
        // wraps for calls.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // One count, released by onFinished.
        CountDownLatch done = new CountDownLatch(1);
        // Only the system may start a sync.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The sync context ignores heartbeats and releases the latch when the sync finishes. The
        // empty bundle passes no extras.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.countDown();
            }
        }, authority, account, new Bundle());
        // await returns false when the time runs out, and this assertion then fails the test.
        assertTrue(done.await(seconds, TimeUnit.SECONDS));
        // Joins every live thread whose name starts with SyncAdapterThread, without a timeout.
        // When this returns, the adapter's thread has ended and a following sync() call is taken.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("SyncAdapterThread")) {
                thread.join();
            }
        }
    }
}
