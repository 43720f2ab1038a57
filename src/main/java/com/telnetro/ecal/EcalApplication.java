/*
 * Sets up process-wide state when the app process starts and keeps static helpers shared with the
 * activities. onCreate runs a one-time legacy database migration when the store flag is on,
 * attaches the shared sync status monitor as a sync observer, forces the overflow menu on devices
 * with a hardware menu key, and counts launches in the default preferences. EcalActivity reads
 * that count against launchCountThresholds to decide on the rate dialog. The static preferences,
 * vibrator and instance fields are set here or by the activity and read elsewhere.
 */
package com.telnetro.ecal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewConfiguration;

import com.telnetro.ecal.alerts.AssetLoader;
import com.telnetro.ecal.skuprovider.LegacyDbHelper;
import com.telnetro.ecal.skuprovider.SyncManager;
import com.telnetro.ecal.util.icons.SyncStatusMonitor;

import java.io.File;
import java.lang.reflect.Field;

public class EcalApplication
extends android.support.multidex.MultiDexApplication {
    public static SharedPreferences defaultPrefs;
    public static Vibrator vibrator;
    /**
     * EcalActivity.onStart compares the launch count to these values for equality, so each one can
     * trigger the rate dialog on exactly one launch.
     */
    public static final int[] launchCountThresholds;
    private static com.google.android.gms.analytics.Tracker tracker;
    private static com.google.android.gms.analytics.GoogleAnalytics analytics;
    private static EcalApplication instance;
    SyncStatusMonitor syncMonitor;
    public com.android.volley.RequestQueue requestQueue;

    static {
        launchCountThresholds = new int[]{10, 50, 100, 200};
    }

    /**
     * The analytics instance and tracker are created on the first call and reused afterwards;
     * "&cd" sets the screen name carried by the screen-view hit sent next.
     */
    public static void trackScreen(Context context, String string) {
        if (analytics == null) {
            analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        }
        if (EcalApplication.tracker == null) {
            EcalApplication.tracker = analytics.newTracker(R.xml.global_tracker);
        }
        tracker.set("&cd", string);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    public static void patchOverscrollColors(Context context) {
        int identifier = context.getResources().getIdentifier("overscroll_glow", "drawable", "android");
        // getIdentifier returns 0 when the platform has no drawable by that name, so each tint is
        // skipped on such devices.
        if (identifier != 0) {
            context.getResources().getDrawable(identifier).setColorFilter(-15024996, PorterDuff.Mode.MULTIPLY);
        }
        if ((identifier = context.getResources().getIdentifier("overscroll_edge", "drawable", "android")) != 0) {
            context.getResources().getDrawable(identifier).setColorFilter(-15024996, PorterDuff.Mode.MULTIPLY);
        }
    }

    public static boolean isStoreEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.store_enabled);
    }

    public static EcalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        int launchCount;
        super.onCreate();
        EcalApplication.instance = this;
        EcalApplication.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (EcalApplication.isStoreEnabled(this)) {
            SharedPreferences sharedPreferences = EcalApplication.defaultPrefs;
            // The flag is written even when no legacy database file exists, so later starts skip
            // this check entirely.
            if (!sharedPreferences.getBoolean("legacy_db_converted", false)) {
                LegacyDbHelper legacyDbHelper = new LegacyDbHelper(this);
                if (legacyDbHelper.debugLogging) {
                    Log.i("hub", "Database: databaseExists() at path: " + legacyDbHelper.databasePath);
                }
                if (new File(legacyDbHelper.databasePath).exists()) {
                    SyncManager.migrateLegacyCalendars(this, legacyDbHelper);
                }
                sharedPreferences.edit().putBoolean("legacy_db_converted", true).apply();
            }
        }
        this.syncMonitor = SyncStatusMonitor.getInstance(this);
        SyncStatusMonitor monitor = this.syncMonitor;
        // Any earlier handle is removed first, so the monitor keeps a single registered observer
        // if this runs again.
        if (monitor.syncLock != null) {
            ContentResolver.removeStatusChangeListener(monitor.syncLock);
        }
        monitor.syncLock = ContentResolver.addStatusChangeListener(4, monitor);
        Log.i((String)"EcalApplication", (String)"patching menu key..");
        if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
            try {
                ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
                // hide the overflow-button suppression on devices with a hardware menu key
                Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (field != null) {
                    field.setAccessible(true);
                    field.setBoolean(viewConfiguration, false);
                }
                Log.i((String)"EcalApplication", (String)"patching menu key success!");
            }
            catch (Exception exception) {
                // A failure is only logged, and startup goes on without the change.
                Log.i("EcalApplication", "error patching menu key", exception);
            }
        }
        // Counted once per process start, not once per activity launch.
        launchCount = EcalApplication.defaultPrefs.getInt("appLaunchCount", 0) + 1;
        EcalApplication.defaultPrefs.edit().putInt("appLaunchCount", launchCount).apply();
        AssetLoader.init(this.getAssets());
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics.Builder().disabled(false).build());
    }

}
