package com.telnetro.ecal;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.telnetro.ecal.skuprovider.SyncManager;
import com.telnetro.ecal.util.icons.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standins.AccountServer;
import standins.CalendarProvider;
import standins.ContactsProvider;
import standins.PlayBillingService;
import standins.WeatherServer;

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
        try {
            WeatherServer.register();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // two places, and a week of forecasts from today for Berlin: sunny, 20..26 °C high
        WeatherServer.clear();
        WeatherServer.addPlace("638242", "Berlin", "Germany", "de", 52.52, 13.40);
        WeatherServer.addPlace("2459115", "New York", "United States", "en", 40.71, -74.01);
        for (int i = 0; i < 7; i++) {
            WeatherServer.addForecast("638242", LocalDate.now().plusDays(i).toString(), 32, 20 + i, 10);
        }
        Application app = RuntimeEnvironment.getApplication();
        // each test has a new application: the stores must not keep the last one's
        ReflectionHelpers.setStaticField(UserPreferencesProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        SyncManager.queryHandler = null;
        try {
            accounts = AccountServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowContentResolver.setSyncAdapterTypes(syncAdapters(app.getPackageManager()));
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName playStore = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(playStore);
        shadowOf(app.getPackageManager()).addIntentFilterForService(playStore, new IntentFilter(bind));
        billing = new PlayBillingService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setPackage("com.android.vending"), playStore, billing);
    }

    /** The sync adapters that the manifest declares, as the system's sync manager would know them. */
    private static SyncAdapterType[] syncAdapters(PackageManager pm) {
        List<SyncAdapterType> types = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentServices(new Intent("android.content.SyncAdapter"), PackageManager.GET_META_DATA)) {
            try (XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, "android.content.SyncAdapter")) {
                while (xml != null && xml.next() != XmlResourceParser.END_DOCUMENT) {
                    if (xml.getEventType() == XmlResourceParser.START_TAG && "sync-adapter".equals(xml.getName())) {
                        String ns = "http://schemas.android.com/apk/res/android";
                        types.add(new SyncAdapterType(xml.getAttributeValue(ns, "contentAuthority"),
                                xml.getAttributeValue(ns, "accountType"), true, true));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return types.toArray(new SyncAdapterType[0]);
    }

    /** Runs the main looper until done holds, while background work (tasks, servers) goes on. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
