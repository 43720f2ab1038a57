package com.telnetro.ecal;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.telnetro.ecal.util.icons.AppPreferences;
import com.telnetro.ecal.util.icons.CalendarRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.LocalDate;

import standins.AccountServer;
import standins.CalendarProvider;
import standins.ContactsProvider;
import standins.FeedServer;
import standins.FeedbackServer;
import standins.GoogleTasksServer;
import standins.AttachmentServer;
import standins.PlayBillingService;
import standins.WeatherServer;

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
        Application app = RuntimeEnvironment.getApplication();
        // each test has a new application: the user store must not keep the last one's
        ReflectionHelpers.setStaticField(UserPreferencesProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(CalendarRepository.class, "cachedCalendars", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        CalendarRepository.provider = null;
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
            WeatherServer.addForecast("638242", LocalDate.now().plusDays(i).toString(), 32, 20 + i, 10);
        }
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName playStore = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(playStore);
        shadowOf(app.getPackageManager()).addIntentFilterForService(playStore, new IntentFilter(bind));
        billing = new PlayBillingService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setPackage("com.android.vending"), playStore, billing);
    }
}
