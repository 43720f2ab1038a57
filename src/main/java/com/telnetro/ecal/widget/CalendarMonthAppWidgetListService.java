/*
 * onGetViewFactory picks a factory from the intent's view id: the day grid gets a
 * MonthDayGridFactory, and every other view gets a CalendarEventsFactory. That factory starts its
 * EventListLoader in onCreate. Each delivery goes to onLoadComplete, which stores the events and
 * starts an EventsLoadTask; onEventsLoaded keeps the forecasts and posts a refresh to the main
 * thread. reload turns the events into flat rows, with day headers and event rows counted
 * together, and getViewAt maps a position back to either kind. reload, getCount and getViewAt are
 * synchronized on the factory, so rows are never read while reload swaps the model.
 */
package com.telnetro.ecal.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.telnetro.ecal.EventListLoader;
import com.telnetro.ecal.R;
import com.telnetro.ecal.task.TaskEvent;
import com.telnetro.ecal.task.TasksContract;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.icons.WeatherIcons;
import com.telnetro.ecal.weather.DayForecast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fills the collections of both widgets: the coming events of the list widget (events_list) and
 * of the month widget (month_event_list), and the month widget's day grid (month_daygrid).
 */
public class CalendarMonthAppWidgetListService extends RemoteViewsService {

    /** The collection view that the intent's factory fills. */
    static final String EXTRA_VIEW_ID = "com.telnetro.ecal.widget.VIEW_ID";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Without the extra, the list widget's collection is assumed.
        final int viewId = intent.getIntExtra(EXTRA_VIEW_ID, R.id.events_list);
        if (viewId == R.id.month_daygrid) {
            // The day grid's factory gets no widget id.
            return new MonthDayGridFactory(getApplicationContext());
        }
        // A missing widget id becomes INVALID_APPWIDGET_ID.
        return new CalendarEventsFactory(getApplicationContext(),
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), viewId);
    }

    /** The intent of one widget's collection; its data keeps the factories of each apart. */
    static Intent createIntent(Context context, int widgetId, int viewId) {
        final Intent intent = new Intent(context, CalendarMonthAppWidgetListService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(EXTRA_VIEW_ID, viewId);
        // Intent equality compares data but not extras. Putting the intent's own URI in its data
        // keeps intents that differ only in widget or view from being treated as one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return intent;
    }

    /** The day as the main screen opens it: content://com.android.calendar/time/MILLIS. */
    static Uri dayUri(long millis) {
        return ContentUris.withAppendedId(Uri.withAppendedPath(CalendarContract.CONTENT_URI, "time"), millis);
    }

    /**
     * The coming events of one widget under their days, from an EventListLoader, which reloads them
     * while the calendar, the tasks or the filter settings change, with the days' forecasts. As the
     * receiver of the calendar's change broadcast (no widget of its own) it loads once and then
     * tells every widget that its data changed.
     */
    public static class CalendarEventsFactory extends BroadcastReceiver
            implements RemoteViewsFactory, Loader.OnLoadCompleteListener {

        /** How many days from today the list shows. */
        private static final int DAYS = 14;
        /** Counts the change broadcasts, so that of several queued ones only the last reloads. */
        static final AtomicInteger loadVersion = new AtomicInteger();

        /**
         * Work from onReceive and onEventsLoaded is posted to the main thread through this
         * handler.
         */
        final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Null once updateWidget has finished a broadcast's work.
         */
        EventListLoader loader;
        private Context context;
        private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        private int viewId;
        /**
         * Empty until the loader first delivers; each delivery replaces the list.
         */
        private List<com.telnetro.ecal.EventInfo> events = Collections.emptyList();
        private SparseArray<DayForecast> forecasts;
        /** The rows shown: built by reload from the events, which stay beside them for the taps. */
        private CalendarAppWidgetModel model;
        /**
         * The events in the same order as model.eventInfos, so one index reaches both. It is set
         * together with model because events may already hold a newer load.
         */
        private List<com.telnetro.ecal.EventInfo> shownEvents = Collections.emptyList();
        private int today;
        private WidgetStyle style;

        /**
         * A BroadcastReceiver created by the system needs a public constructor without arguments.
         */
        public CalendarEventsFactory() {
        }

        CalendarEventsFactory(Context context, int widgetId, int viewId) {
            this.context = context;
            this.widgetId = widgetId;
            this.viewId = viewId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the application context, which outlives this call.
            this.context = context.getApplicationContext();
            // goAsync keeps the broadcast open after onReceive returns, so the work posted to the
            // main thread can finish it later.
            handler.post(new PendingUpdateRunnable(this, goAsync()));
        }

        String getTimeZone() {
            return Time.getCurrentTimezone();
        }

        void initLoader() {
            // Loads DAYS days starting from today's Julian day.
            loader = new EventListLoader(context, EventListLoader.buildArgs(TimeProviderHolder.provider.getTodayJulianDay(), DAYS));
            // Registered under the widget id, which is INVALID_APPWIDGET_ID for the broadcast
            // receiver.
            loader.registerListener(widgetId, this);
            loader.startLoading();
        }

        Runnable createLoadRunnable(final String timeZone, final BroadcastReceiver.PendingResult result, final int version) {
            return new Runnable() {
                @Override
                public void run() {
                    // A runnable whose version no longer equals loadVersion skips the reload. The
                    // result is finished either way, so the broadcast is never left open.
                    if (version == loadVersion.get() && loader != null) {
                        loader.forceLoad();
                    }
                    result.finish();
                }
            };
        }

        @Override
        public void onLoadComplete(Loader loader, Object data) {
            events = (List<com.telnetro.ecal.EventInfo>) data;
            new EventsLoadTask(this, context).execute();
        }

        void onEventsLoaded(SparseArray forecasts) {
            // Keyed by Julian day; getViewAt looks each header's day up here.
            this.forecasts = forecasts;
            // The rows are rebuilt and announced on the main thread.
            handler.post(new RefreshRunnable(this));
        }

        /** Builds the rows from the last events: each under its first day from today on. */
        synchronized void reload(String timeZone) {
            // A new model is filled here and assigned only at the end, so getCount and getViewAt
            // see either the old rows or the new ones.
            final CalendarAppWidgetModel model = new CalendarAppWidgetModel(context, timeZone, widgetId);
            final Time time = TimeProviderHolder.provider.parseTime(timeZone);
            today = TimeProviderHolder.provider.getTodayJulianDay();
            int todaySection = -1;
            // Starts a header whenever the clamped start day differs from the previous one, and
            // files events that started before today under today. With today 100 and events
            // starting on days 98, 100 and 102, there are two headers: day 100, over the first two
            // events, and day 102.
            int day = 0;
            for (com.telnetro.ecal.EventInfo event : events) {
                if (model.sections.isEmpty() || Math.max(event.getStartDay(), today) != day) {
                    day = Math.max(event.getStartDay(), today);
                    if (day == today) {
                        // Index of today's header, or -1 if no event falls on today.
                        todaySection = model.sections.size();
                    }
                    final SectionHeader header = new SectionHeader();
                    header.label = DateUtils.formatDateTime(context, TimeProviderHolder.provider.toMillis(day, time),
                            DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    // A header's flat position is the number of rows before it. After one header
                    // and two events, the next header sits at position 3.
                    header.position = model.sections.size() + model.eventInfos.size();
                    model.sections.add(header);
                }
                // dayRanges runs parallel to eventInfos, one entry per event.
                model.dayRanges.add(new Span(event.getStartDay(), event.getEndDay()));
                final EventInfo info;
                if (event.isAllDay()) {
                    // An all-day row is built from the start millis of its first day and the index
                    // of the header it sits under.
                    info = CalendarAppWidgetModel.buildEventInfo(context, todaySection, event.getId(),
                            TimeProviderHolder.provider.toMillis(event.getStartDay(), time), model.sections.size() - 1,
                            event.getEventTitle(), event.getColor());
                } else {
                    info = new EventInfo();
                    info.id = event.getId();
                    info.startTime = event.getStartMillis();
                    info.endTime = event.getEndMillis();
                    info.color = event.getColor();
                    // An empty title is shown as the no_title string.
                    info.title = TextUtils.isEmpty(event.getEventTitle()) ? context.getString(R.string.no_title) : event.getEventTitle();
                    info.visibTitle = View.VISIBLE;
                    info.when = DateUtils.formatDateRange(context, info.startTime, info.endTime, DateUtils.FORMAT_SHOW_TIME);
                    info.visibWhen = View.VISIBLE;
                    info.where = event.getLocation();
                    // The location line is hidden when there is no location.
                    info.visibWhere = TextUtils.isEmpty(info.where) ? View.GONE : View.VISIBLE;
                }
                model.eventInfos.add(info);
            }
            // The row layouts follow the style of the widget that owns this collection.
            style = viewId == R.id.events_list ? WidgetStyles.getListWidgetStyle(context) : WidgetStyles.getMonthWidgetStyle(context);
            this.model = model;
            shownEvents = events;
        }

        /** Tells the widget (or, for the change broadcast, every widget) that its rows changed. */
        void updateWidget() {
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // A widget's own factory notifies only that widget. A month widget's event list also
            // refreshes its day grid.
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                manager.notifyAppWidgetViewDataChanged(widgetId, viewId);
                if (viewId == R.id.month_event_list) {
                    manager.notifyAppWidgetViewDataChanged(widgetId, R.id.month_daygrid);
                }
                return;
            }
            // The broadcast receiver has no widget of its own, so it notifies every list widget
            // and every month widget.
            manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(
                    new ComponentName(context, CalendarAppWidgetProvider.class)), R.id.events_list);
            final int[] months = manager.getAppWidgetIds(new ComponentName(context, CalendarMonthAppWidgetProvider.class));
            manager.notifyAppWidgetViewDataChanged(months, R.id.month_event_list);
            manager.notifyAppWidgetViewDataChanged(months, R.id.month_daygrid);
            // The broadcast's work is done: its loader stops following the calendar.
            if (loader != null) {
                loader.reset();
                loader = null;
            }
        }

        @Override
        public void onCreate() {
            initLoader();
        }

        @Override
        public void onDataSetChanged() {
            // The rows change as the loader delivers; the colours are read for each row.
        }

        @Override
        public void onDestroy() {
            if (loader != null) {
                loader.reset();
            }
        }

        @Override
        public synchronized int getCount() {
            // Headers plus events; 0 before the first reload.
            return model == null ? 0 : model.sections.size() + model.eventInfos.size();
        }

        @Override
        public synchronized RemoteViews getViewAt(int position) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final Resources res = context.getResources();
            // Scans back from the last header to the last one at or before the position. With
            // headers at 0 and 3, position 4 finds header 1.
            int section = model.sections.size() - 1;
            while (model.sections.get(section).position > position) {
                section--;
            }
            if (model.sections.get(section).position == position) {
                // A day: the first event under it tells which.
                final int day = Math.max(model.dayRanges.get(position - section).start, today);
                final RemoteViews views = style.createRemoteViews(context, 7);
                views.setTextViewText(R.id.day_label, model.sections.get(section).label);
                views.setTextColor(R.id.day_label, WidgetStyles.resolveColor(res, prefs,
                        "widget_day_line_text_color", R.color.widget_day_line_text, null));
                views.setInt(R.id.day_line, "setBackgroundColor", WidgetStyles.resolveColor(res, prefs,
                        "widget_day_line_background_color", R.color.widget_day_line_background, "widget_day_line_alpha"));
                // The weather icon is set only when that day has a forecast.
                final DayForecast forecast = forecasts == null ? null : forecasts.get(day);
                if (forecast != null) {
                    views.setImageViewResource(R.id.day_weather, WeatherIcons.getWeatherIconRes(forecast.conditionCode, false));
                    views.setViewVisibility(R.id.day_weather, View.VISIBLE);
                }
                final Time time = TimeProviderHolder.provider.getCurrentTime();
                // Tapping the day line opens the day through dayUri, filled into the collection's
                // template.
                views.setOnClickFillInIntent(R.id.day_line, new Intent().setData(dayUri(TimeProviderHolder.provider.toMillis(day, time))));
                return views;
            }
            // The event index skips section + 1 headers. For position 4 under header 1, that gives
            // event 2.
            final int index = position - section - 1;
            final EventInfo info = model.eventInfos.get(index);
            final RemoteViews views = style.createRemoteViews(context, 6);
            views.setTextViewText(R.id.event_title, info.title);
            views.setViewVisibility(R.id.event_title, info.visibTitle);
            views.setTextViewText(R.id.event_when, info.when);
            views.setViewVisibility(R.id.event_when, info.visibWhen);
            views.setTextViewText(R.id.event_where, info.where);
            views.setViewVisibility(R.id.event_where, info.visibWhere);
            views.setInt(R.id.event_color, "setBackgroundColor", info.color);
            views.setTextColor(R.id.event_title, WidgetStyles.resolveColor(res, prefs,
                    "widget_text_color_primary", R.color.widget_text_primary, null));
            final int secondary = WidgetStyles.resolveColor(res, prefs, "widget_text_color_secondary", R.color.widget_text_secondary, null);
            views.setTextColor(R.id.event_when, secondary);
            views.setTextColor(R.id.event_where, secondary);
            final Intent open = new Intent();
            // shownEvents has the same order as eventInfos. Tasks open by the tasks URI; calendar
            // events open by their event URI with begin and end times.
            if (shownEvents.get(index) instanceof TaskEvent) {
                open.setData(ContentUris.withAppendedId(TasksContract.uri, info.id));
            } else {
                open.setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, info.id));
                open.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, info.startTime);
                open.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, info.endTime);
            }
            views.setOnClickFillInIntent(R.id.event_row, open);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Two kinds of row: day headers and events.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; ids are not stable, because reload can shift every
            // row.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
