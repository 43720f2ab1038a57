/*
 * Background loader for a Julian-day window of calendar instances plus tasks, optionally filtered
 * by title and sorted by start time. Arguments reach the constructor's Bundle from buildArgs.
 * loadInBackground queries through EventLoaderHelper, and deliverResult caches the list but hands
 * it on only while the loader is started. While started, it keeps content observers on the
 * calendar and task tables and a listener on two display preferences; onReset removes both and
 * drops the cache.
 */
package com.telnetro.ecal;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.telnetro.ecal.task.TasksContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventListLoader extends AsyncTaskLoader {

    final LoaderContentObserver observer;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private final SharedPreferences prefs;

    final Handler handler;
    final UserPreferences store;
    /**
     * Last delivered list, kept so that onStartLoading can redeliver it without a new query.
     */
    List<? extends EventInfo> events;
    private String query;
    private Context context;
    private int startJulianDay;
    private int durationDays;

    @Override
    public final void deliverResult(Object o) {
        publishResult((List) o);
    }

    @Override
    public final Object loadInBackground() {
        // Example: startJulianDay 2457000 and durationDays 7 give 2457007, and both ends go into
        // the by-day instance URI.
        int endJulianDay = startJulianDay + durationDays;
        final boolean showDeclinedEvents = prefs.getBoolean("pref_show_declined_events", true);
        // Both default to true when never set; PrefChangeListener triggers a reload when either
        // one changes.
        final boolean showAllTasks = prefs.getBoolean("pref_show_all_tasks", true);
        List<EventInfo> events = new ArrayList<>(0);
        EventLoaderHelper.loadEvents(context, events, startJulianDay, endJulianDay, showDeclinedEvents, true, true, showAllTasks, query);
        // Sorting here interleaves the tasks, which loadTasks appends after all instances, with
        // the instances by start time.
        Collections.sort(events, EventLoaderHelper.startTimeComparator);
        return events;
    }

    @Override
    public final void onCanceled(Object o) {
        super.onCanceled((List) o);
    }

    public EventListLoader(Context context, Bundle bundle) {
        // The loader and its context field both keep the application context, never the caller's.
        super(context.getApplicationContext());
        String previousQuery = this.query;
        startJulianDay = bundle.getInt("startJulianDay");
        durationDays = bundle.getInt("durationDays");
        // Absent when buildArgs got a null query, so getString returns null and titles are not
        // filtered.
        this.query = bundle.getString("query");
        TextUtils.equals(previousQuery, this.query);
        this.context = context.getApplicationContext();
        store = UserPreferencesProvider.getInstance(context);
        handler = new Handler();
        observer = new LoaderContentObserver(handler, this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Bundle buildArgs(int startJulianDay, int durationDays) {
        return buildArgs(startJulianDay, durationDays, null);
    }

    public static Bundle buildArgs(int startJulianDay, int durationDays, String query) {
        Bundle args = new Bundle();
        args.putInt("startJulianDay", startJulianDay);
        args.putInt("durationDays", durationDays);
        if(query != null) args.putString("query", query);
        return args;
    }

    private void publishResult(List<? extends EventInfo> events) {
        isReset();
        this.events = events;
        // A result that arrives while stopped is cached but not delivered until the next
        // onStartLoading.
        if(isStarted()) {
            super.deliverResult(events);
        }
    }

    @Override
    protected final void onStartLoading() {
        if (events != null) {
            publishResult(events);
        }

        if (prefListener == null) {
            prefListener = new PrefChangeListener(this);
        }

        //Register content observers for various events
        ContentResolver cr = context.getContentResolver();
        // Unregistering first keeps repeated start calls from registering the same observer more
        // than once.
        cr.unregisterContentObserver(observer);
        cr.registerContentObserver(CalendarContract.Events.CONTENT_URI, true, observer);
        cr.registerContentObserver(CalendarContract.Instances.CONTENT_URI, true, observer);
        cr.registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, observer);
        cr.registerContentObserver(TasksContract.uri, true, observer);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        //Start loading when either the content of this loader has changed or we don't have any events bound
        if (takeContentChanged() || !(events != null)) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        super.onReset();
        onStopLoading(); //Ensures we are stopped
        ContentResolver cr = context.getContentResolver();
        cr.unregisterContentObserver(observer);
        LocalBroadcastManager.getInstance(context);
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        // Clearing the cache makes the next start query again.
        if (events != null) {
            events = null;
        }
    }
}
