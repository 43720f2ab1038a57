/*
 * Posts the notification for an all-day or birthday alarm. The intent action picks the alert type,
 * and that type's preference offset says how many hours past midnight the alarm rings, which leads
 * back to the day. The receiver queries that day's visible instances, keeps the titles that match
 * the type, and posts nothing when none match. Otherwise it builds one notification listing the
 * titles. Tapping it opens the day's time URI in EcalActivity.
 */
package com.telnetro.ecal.alerts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.NotificationsService;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Fires with the alarms of NotificationsService: notifies the day's all-day events, or its
 * birthdays (events with the editor's birthday tag); a tap opens the day in the app.
 */
public class AlertReceiver extends BroadcastReceiver {

    /** The editor's birthday tag, the first of EventTagHelper's tags. */
    private static final int BIRTHDAY_TAG = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null one, is treated as the all-day alert.
        final int type = "com.telnetro.ecal.EVENT_BIRTHDAY_NOTIFICATION_APP_ACTION".equals(intent.getAction())
                ? AlertTypes.BIRTHDAY : AlertTypes.ALL_DAY;
        // The alarm rings the chosen hours from the day's midnight (its data only keeps the days'
        // alarms apart): the day is the one that began that many hours ago.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final int offset = type == AlertTypes.ALL_DAY
                ? NotificationsService.readAllDayPreference(prefs) : NotificationsService.readBirthdayPreference(prefs);
        // If the offset is 9 and the alarm fires at 09:00, now minus 9 hours is that day's
        // midnight, so the Julian day is today. A late firing at 09:30 still lands on the same
        // day.
        final int julianDay = TimeProviderHolder.provider.getJulianDayOfMillis(
                TimeProviderHolder.provider.currentTimeMillis() - offset * DateUtils.HOUR_IN_MILLIS);
        // dayStart serves both the date in the title and the millis in the tap URI.
        final long dayStart = TimeProviderHolder.provider.toMillis(julianDay, TimeProviderHolder.provider.getCurrentTime());

        // The same Julian day is both start and end, so only instances on that day come back.
        final Uri uri = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon()
                .appendPath(String.valueOf(julianDay)).appendPath(String.valueOf(julianDay)).build();
        // The columns are read by index below: 0 is the title, 1 the all-day flag, 2 the
        // description.
        final Cursor cursor = context.getContentResolver().query(uri, new String[] {CalendarContract.Instances.TITLE,
                CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.DESCRIPTION}, "visible=1", null, null);
        final List<String> titles = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // All-day alerts keep instances whose ALL_DAY flag is non-zero. Birthday
                    // alerts keep instances whose description tag parses to BIRTHDAY_TAG, whether
                    // or not they are all-day.
                    if (type == AlertTypes.ALL_DAY ? cursor.getInt(1) != 0
                            : EventUtils.parseEventTag(cursor.getString(2)) == BIRTHDAY_TAG) {
                        // A null or empty title becomes the no_title string, so the joined text
                        // has no blank entries.
                        titles.add(TextUtils.isEmpty(cursor.getString(0)) ? context.getString(R.string.no_title) : cursor.getString(0));
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                cursor.close();
            }
        }
        // With no matches, nothing is posted and an earlier notification of this type is left as
        // it is.
        if (titles.isEmpty()) {
            return;
        }

        final String date = DateUtils.formatDateTime(context, dayStart, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
        // The main screen opens the day of content://com.android.calendar/time/MILLIS.
        final Intent open = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(
                Uri.withAppendedPath(CalendarContract.CONTENT_URI, "time"), dayStart));
        open.setClass(context, EcalActivity.class);
        // The type is both the PendingIntent request code and the notification id. A new alert
        // therefore replaces the last one of its kind, while all-day and birthday notifications
        // stay separate. FLAG_UPDATE_CURRENT puts the new day into the stored intent.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_alert)
                .setContentTitle(context.getString(type == AlertTypes.ALL_DAY
                        ? R.string.alerts_allday_title : R.string.alerts_birthdays_title, date))
                .setContentText(TextUtils.join(", ", titles))
                .setContentIntent(PendingIntent.getActivity(context, type, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(type, builder.build());
    }
}
