package com.telnetro.ecal.util;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.telnetro.ecal.task.TasksAuthority;

import java.util.List;

/**
 * Reads the VIEW intents the app is launched with: an event
 * (content://com.android.calendar/events/ID with the beginTime extra), a day
 * (content://com.android.calendar/time/MILLIS) or a task (content://com.telnetro.ecal.tasks/tasks/ID).
 */
public final class IntentParser {

    /** Instances and events carry the displayColor column from API 16 on. */
    public static boolean supportsDisplayColor() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean hasOpenEventIntentInfo(Intent intent) {
        return isPath(intent.getData(), CalendarContract.AUTHORITY, "events")
                && intent.hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME);
    }

    public static long getBeginTime(Intent intent) {
        return intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0L);
    }

    public static boolean hasOpenDayIntentInfo(Intent intent) {
        return isPath(intent.getData(), CalendarContract.AUTHORITY, "time");
    }

    public static int getJulianDay(Intent intent) {
        return TimeProviderHolder.provider.getJulianDayOfMillis(ContentUris.parseId(intent.getData()));
    }

    public static boolean hasOpenTaskIntentInfo(Intent intent) {
        return isPath(intent.getData(), TasksAuthority.authorityUri.getAuthority(), "tasks");
    }

    /** A URI of the given authority whose path is the given name and a number. */
    private static boolean isPath(Uri uri, String authority, String name) {
        if (uri == null || !authority.equals(uri.getAuthority())) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        return segments.size() == 2 && name.equals(segments.get(0)) && segments.get(1).matches("\\d+");
    }
}
