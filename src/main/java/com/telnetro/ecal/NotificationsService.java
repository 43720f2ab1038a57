package com.telnetro.ecal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telnetro.ecal.alerts.AlertReceiver;
import com.telnetro.ecal.alerts.AlertTypes;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.Calendar;

/**
 * Manages re-scheduling smart alerts for birthdays and all-day events
 * for dates 14 days from the time it is requested.
 */
public class NotificationsService extends Service {
    // Defines how far in advance the alerts are scheduled.
    int daysAhead = 14;

    int allDayOffset;
    int birthdayOffset;
    Calendar calendar;
    SharedPreferences prefs;

    public NotificationsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        allDayOffset = readAllDayPreference(prefs);
        birthdayOffset = readBirthdayPreference(prefs);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check if updating at all is permitted:
        long lastUpdateMillis = prefs
            .getLong("com.telnetro.ecal.PREFERENCE_LAST_UPDATED_NOTIFICATIONS_MILLIS", 0);
        // Counts whole days since the last run. For example, 36 hours gives 1, which is not
        // permitted, so an unforced run needs at least 48 hours. A stored value of 0, meaning
        // never run, always passes.
        long daysBetween = (TimeProviderHolder.provider.currentTimeMillis() - lastUpdateMillis) / 86400000L;
        boolean forcedUpdate =
            intent.getBooleanExtra("com.telnetro.ecal.NOTIFICATIONS_FORCED_UPDATE", false);
        boolean permitted = (forcedUpdate || daysBetween > 1);

        if (!permitted) {
            // Updating is not permitted (not forced and not time to update yet).
            stopSelf(startId);
            Log.i("NotificationsSyncService", "not updating notifications for reason: "
                + "Not forced or time-out period not yet expired");
            return START_NOT_STICKY;
        }

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // If scheduling an All Day alert has an offset of -9999 (meaning "don't show"), we don't want to schedule it:
        resetCalendarToMidnight();
        // Read again on every run so a preference changed since onCreate takes effect.
        allDayOffset = readAllDayPreference(prefs);
        // The offset is in hours from midnight. For example, 9 gives 09:00 and -3 gives 21:00 on
        // the previous day. -9999 stays at midnight, so that the loop cancels these days' alarms.
        if (allDayOffset != -9999) {
            calendar.add(Calendar.HOUR_OF_DAY, allDayOffset);
        }
        scheduleAllDayAlerts(am);

        // If scheduling a Birthday alert has an offset of -9999 (meaning "don't show"), we don't want to schedule it:
        resetCalendarToMidnight();
        birthdayOffset = readBirthdayPreference(prefs);
        if (birthdayOffset != -9999) {
            calendar.add(Calendar.HOUR_OF_DAY, birthdayOffset);
        }
        scheduleBirthdayAlerts(am);

        // Remember when the notifications were last updated
        final SharedPreferences.Editor edit = prefs.edit();
        // Written only after both loops have finished. apply() saves it asynchronously.
        edit.putLong("com.telnetro.ecal.PREFERENCE_LAST_UPDATED_NOTIFICATIONS_MILLIS",
                TimeProviderHolder.provider.currentTimeMillis());
        edit.apply();
        Log.d("NotificationsSyncService", "******************");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * A new calendar each time, because each scheduling loop moves it forward by daysAhead days.
     */
    private void resetCalendarToMidnight() {
        calendar = TimeProviderHolder.provider.getCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Every day's alarm is cancelled first, so a disabled offset or a time already past clears any
     * earlier alarm for that day. A new alarm is set only for enabled times in the future.
     */
    private void scheduleAllDayAlerts(AlarmManager am) {
        for (int i = 0; i < daysAhead; ++i) {
            PendingIntent sender =
                buildAlertIntent(NotificationsService.this, calendar.get(Calendar.DAY_OF_YEAR), AlertTypes.ALL_DAY);
            am.cancel(sender);
            long startTimeMillis = calendar.getTimeInMillis();
            long timeNow = TimeProviderHolder.provider.currentTimeMillis();
            if (allDayOffset != -9999 && startTimeMillis > timeNow) {
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * Same rule as the all-day loop, using the birthday offset.
     */
    private void scheduleBirthdayAlerts(AlarmManager am) {
        for (int i = 0; i < daysAhead; ++i) {
            PendingIntent sender =
                buildAlertIntent(NotificationsService.this, calendar.get(Calendar.DAY_OF_YEAR), AlertTypes.BIRTHDAY);
            am.cancel(sender);
            long startTimeMillis = calendar.getTimeInMillis();
            long timeNow = TimeProviderHolder.provider.currentTimeMillis();
            if (birthdayOffset != -9999 && startTimeMillis > timeNow) {
                am.set(AlarmManager.RTC_WAKEUP, startTimeMillis, sender);
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * The second setData replaces the first, so the data URI only tells days apart. The two alert
     * types are kept apart by their different actions, because PendingIntent matching compares the
     * action as well as the data.
     */
    private static PendingIntent buildAlertIntent(Context context, int dayOfYear, int type) {
        Intent intent = new Intent();
        String action;
        if (type == AlertTypes.ALL_DAY) {
            action = "com.telnetro.ecal.EVENT_ALLDAY_NOTIFICATION_APP_ACTION";
            intent.setData(Uri.parse("allDay"));
        } else {
            action = "com.telnetro.ecal.EVENT_BIRTHDAY_NOTIFICATION_APP_ACTION";
            intent.setData(Uri.parse("birthday"));
        }
        intent.setAction(action);
        intent.setClass(context, AlertReceiver.class);
        // If an existing alarm of the same type is already scheduled for the same intent,
        // that alarm will be cancelled and the new one scheduled in its place.
        // That's why we make sure the data uri is different for each day of the year.
        intent.setData(Uri.parse("dayOfYear:" + dayOfYear));
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * An unset preference gives "-9999", which means disabled. A stored value that is not a number
     * makes parseInt throw NumberFormatException.
     */
    public static int readAllDayPreference(SharedPreferences prefs) {
        String string = prefs
            .getString("preference_alerts_allday", "-9999");
        return Integer.parseInt(string);
    }

    public static int readBirthdayPreference(SharedPreferences prefs) {
        String string = prefs.
            getString("preference_alerts_birthdays", "-9999");
        return Integer.parseInt(string);
    }
}
