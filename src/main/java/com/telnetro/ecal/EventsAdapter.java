/*
 * Turns events into per-day rows for a sticky-header list. setEvents gives each event one entry
 * for every Julian day it covers inside the requested window, ordered by day, and puts a day label
 * on the first entry of each day. getHeaderId and getHeaderView find that labelled entry to draw
 * the day header, with a forecast from weatherByDay when weather is enabled. When built with
 * listen set, the adapter registers for weather changes. It starts an EventsLoadTask at once and
 * again on each change, and the task stores the forecasts when it finishes.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telnetro.ecal.eventsadapter.EventDetailView;
import com.telnetro.ecal.eventsadapter.EventHeaderView;
import com.telnetro.ecal.eventsadapter.EventListEntry;
import com.telnetro.ecal.eventsadapter.EventListItemView;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.DayForecast;
import com.telnetro.ecal.weather.WeatherChangeListener;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public final class EventsAdapter extends BaseAdapter implements WeatherChangeListener, StickyListHeadersAdapter {

    /**
     * Keyed by Julian day. It is null until an EventsLoadTask finishes; while null, headers get no
     * forecast.
     */
    SparseArray<DayForecast> weatherByDay;
    private Context context;
    private Typeface typeface;
    private LayoutInflater inflater;
    /**
     * Rows in display order; list positions index into this list.
     */
    List<EventListEntry> items;
    /**
     * Scratch map used only inside setEvents; it is cleared at the start and at the end.
     */
    private SparseArray<List<EventListEntry>> eventsByDay = new SparseArray<>();
    /**
     * 0 selects the detailed row layout; any other value selects the short one.
     */
    private int viewType;

    private EventsAdapter(final Context context, final boolean listen) {
        this.context = context;
        this.items = new ArrayList<>();
        // Without listen there is no registration and no forecast load, so weatherByDay stays
        // null.
        if (listen) {
            com.telnetro.ecal.weather.WeatherChangeNotifier.getInstance(context).addListener(this);
            this.reloadEvents();
        }
    }

    public static EventsAdapter create(final Context context, boolean listen) {
        return new EventsAdapter(context, listen);
    }

    @Override
    public final void onWeatherChanged() {
        this.reloadEvents();
    }

    private void reloadEvents() {
        new EventsLoadTask(this, this.context).execute();
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final int getItemViewType(final int position) {
        // Selected entries report type 2, which is why getViewTypeCount is 3; other rows report
        // the adapter's viewType.
        return items.get(position).selected ? 2 : this.viewType;
    }

    @Override
    public final long getItemId(final int position) {
        // Uses the instance id, so an event spread over several days gives several rows with the
        // same id.
        return this.items.get(position).event.getInstanceId();
    }

    @Override
    public final Object getItem(final int position) {
        return this.getEvent(position);
    }

    private EventListEntry getEvent(final int position) {
        return this.items.get(position);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // Created on the first getView from the parent's context.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }

        View view;
        LayoutInflater inflater;
        EventListEntry event;
        if (this.viewType == 0) {
            inflater = this.inflater;
            event = this.getEvent(position);
            view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_event_detailed, parent, false);
            }

            ((EventDetailView) view).bind(event);
        } else {
            inflater = this.inflater;
            view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_event_short, parent, false);
            }
            event = this.getEvent(position);
            ((EventListItemView) view).bind(event);
        }

        return view;
    }

    public final void setEvents(int firstDay, int lastDay, List<? extends EventInfo> events) {
        items.clear();

        eventsByDay.clear();
        // A null list counts as empty, so items ends up empty.
        int n = events == null ? 0 : events.size();

        for (int i = 0; i < n; ++i) {
            EventInfo event = events.get(i);

            final int startDay = event.getStartDay();
            final int endDay = event.getEndDay();

            for (int day = startDay; day <= endDay; ++day) {
                // Days before the window are skipped, and the loop stops at the first day past
                // lastDay.
                if (day < firstDay) {
                    continue;
                } else if (day > lastDay) {
                    break;
                }
                boolean newDay = false;
                List<EventListEntry> dailyEntries = eventsByDay.get(day);
                if (dailyEntries == null) {
                    dailyEntries = new ArrayList<>();
                    eventsByDay.put(day, dailyEntries);
                    newDay = true;
                }

                EventListEntry entry = new EventListEntry();
                entry.event = event;

                // Only the first entry made for a day gets a label; getHeaderId uses the label to
                // find where each day starts. The label is formatted from the shared time field
                // set to that Julian day.
                if (newDay) {
                    final Time time = this.time;
                    time.setJulianDay(day);
                    final long millis = time.toMillis(false /* use isDst */);
                    entry.dayLabel = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
                }
                if (event.isAllDay()) {
                    entry.allDay = true;
                }

                final int eventStartDay = event.getStartDay();
                final int eventEndDay = event.getEndDay();

                // For an event on days 100 to 102, day 101 is both after the start and before the
                // end, so it reads "all day". Day 102 reads "…–end", and day 100 reads "start–…".
                boolean msDate = day > eventStartDay;
                boolean meDate = day < eventEndDay;
                if (msDate && meDate) {
                    entry.timeText = context.getString(R.string.all_day);
                } else {
                    String start = msDate ? "\u2026" : EventUtils.formatStartText(context, event);
                    String end = meDate ? "\u2026" : EventUtils.formatEndText(context, event);
                    entry.timeText = start + "\u2013" + end;
                }

                // getHeaderView uses the Julian day as the key into weatherByDay.
                entry.julianDay = day;
                dailyEntries.add(entry);
            }
        }

        n = this.eventsByDay.size();

        // SparseArray keeps its keys sorted in ascending order, so days are appended in date
        // order; within a day, entries keep the order of the events list.
        for (int i = 0; i < n; ++i) {
            List<EventListEntry> dailyEntries = eventsByDay.valueAt(i);
            items.addAll(dailyEntries);
        }

        this.eventsByDay.clear();

        this.notifyDataSetChanged();
    }

    public final void clear() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    public final void setViewType(final int viewType) {
        if (this.viewType != viewType) {
            this.viewType = viewType;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final View getHeaderView(final int position, final View convertView, final ViewGroup parent) {
        // The header id is the index of the first row of the day, so it is used directly as a
        // position in items.
        final int start = (int)this.getHeaderId(position);

        final EventListEntry event = this.items.get(start);
        final Context context = parent.getContext();
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_event_header, parent, false);
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Weather counts as enabled when the preference has never been set.
        final boolean weatherEnabled = pref.getBoolean("pref_weather_enabled", true);

        final int julianDay = event.julianDay;
        final String dayLabel = event.dayLabel;

        DayForecast df;
        if (!weatherEnabled) {
            df = null;
        } else if (this.weatherByDay == null) {
            df = null;
        } else {
            df = this.weatherByDay.get(julianDay);
        }

        EventHeaderView header = (EventHeaderView) view;
        header.updateHeader(this.typeface, dayLabel, df);
        return view;
    }

    @Override
    public final long getHeaderId(int position) {
        long result;
        // Walks back to the nearest labelled row. With rows [A(label), B, C(label), D], position 3
        // gives 2 and position 1 gives 0. If no row is labelled, the result is 0.
        for (result = 0; position >= 0; --position) {
            EventListEntry value = this.items.get(position);
            if (value.dayLabel != null) {
                result = position;
                break;
            }
        }
        return result;
    }

    /**
     * Shared Time reused by setEvents to turn Julian days into milliseconds. Field initializers
     * run before the constructor body, so it is ready for any setEvents call.
     */
    private Time time = TimeProviderHolder.provider.getCurrentTime();
}
