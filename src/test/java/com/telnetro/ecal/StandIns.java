package com.telnetro.ecal;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import standins.AccountServer;
import standins.GoogleTasksServer;
import standins.PlayBillingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the stand-ins of stubs/ that Robolectric does not give: the start and every test call
 * {@link #register()} before the app's code runs.
 */
public final class StandIns {

    /** The Play billing service: it answers unpaid; a test may call its setBought. */
    public static PlayBillingService billing;
    /** The account server: its users and the password resets asked for. */
    public static AccountServer accounts;

    private StandIns() {
    }

    public static void register() {
        Application app = RuntimeEnvironment.getApplication();
        // each test has a new application: the user store must not keep the last one's
        ReflectionHelpers.setStaticField(UserPreferencesProvider.class, "instance", null);
        try {
            accounts = AccountServer.start();
            GoogleTasksServer.register();
        } catch (IOException e) {
            throw new IllegalStateException(e);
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
