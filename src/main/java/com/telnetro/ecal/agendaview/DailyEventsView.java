/*
 * Shows events one day per page in a ViewPager and keeps each day's event list, passing it to
 * every DayEventsListener when setDayEvents stores it. The pager and its adapter are set up in
 * onFinishInflate, so setJulianDay works only after inflation. Events load on every attach and
 * again on each weather change through DayEventsLoadTask, and the weather registration made on
 * attach is dropped on detach. Day headers get a formatted date and, when enabled and loaded, that
 * day's forecast; item clicks go to the calendar item listener.
 */
package com.telnetro.ecal.agendaview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.eventsadapter.EventHeaderView;
import com.telnetro.ecal.eventsadapter.EventListEntry;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.DayForecast;
import com.telnetro.ecal.weather.WeatherChangeListener;
import com.telnetro.ecal.weather.WeatherChangeNotifier;

import java.util.ArrayList;
import java.util.List;

public class DailyEventsView extends RelativeLayout implements
        AdapterView.OnItemClickListener,
        WeatherChangeListener {

    private int julianDay;

    /**
     * Scratch Time reused by bindHeader for each header it formats.
     */
    private final Time time = TimeProviderHolder.provider.getCurrentTime();

    /**
     * A later setDayEvents call for the same day replaces the stored list.
     */
    SparseArray<List<? extends EventInfo>> eventsByDay = new SparseArray<>();

    List<DayEventsListener> dayListeners = new ArrayList<>();

    OnCalendarItemClickListener calendarItemClickListener;

    DayEventsSource dayEventsLoader;
    /**
     * Read once at construction; page indexes in setJulianDay are counted from it.
     */
    int todayJulian;

    private ViewPager pager;

    private boolean weatherEnabled;
    SparseArray<DayForecast> weatherData;

    public DailyEventsView(Context context) {
        super(context);
        initState();
    }

    public DailyEventsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public DailyEventsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }

    private void initState() {
        // In the layout editor the preferences and time provider are not used; weather is off and
        // a fixed day serves as today.
        if (!isInEditMode()) {
            todayJulian = TimeProviderHolder.provider.getTodayJulianDay();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Weather stays on when the preference has never been set.
            weatherEnabled = sp.getBoolean("pref_weather_enabled",true);
        } else {
            weatherEnabled = false;
            todayJulian = 2456799;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a ViewPager with id pager.
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new DailyEventsPagerAdapter(this));
    }

    public void setJulianDay(int julDay) {
        // Asking for the day already shown does nothing; julianDay starts at 0.
        if (julDay != julianDay) {
            julianDay = julDay;
            // Today maps to page 25000 and each earlier day one page lower: three days before
            // today gives page 24997.
            int pos = 25000 - (todayJulian - julDay);
            pager.setCurrentItem(pos, false);
        }
    }

    public final void setDayEvents(int julianDay, List<? extends EventInfo> events) {
        eventsByDay.put(julianDay, events);
        List<? extends EventInfo> list = eventsByDay.get(julianDay);
        // Listeners are called in registration order with the list just stored.
        for (int i = 0, len = dayListeners.size(); i < len; ++i) {
            dayListeners.get(i).onEventsLoaded(julianDay, list);
        }
    }

    public void setOnCalendarItemClickListener(OnCalendarItemClickListener listener) {
        calendarItemClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (calendarItemClickListener != null) {
            // The clicked list's adapter must return EventListEntry items.
            EventListEntry entry = (EventListEntry) parent.getAdapter().getItem(position);
            calendarItemClickListener.onEventClick(view, entry.event);
        }
    }

    public void setDayEventsLoader(DayEventsSource loader) {
        dayEventsLoader = loader;
    }

    final void bindHeader(EventHeaderView view, int day) {
        Context context = getContext();
        Time time = this.time;
        time.setJulianDay(day);
        long millis = time.toMillis(false);
        // The header shows the weekday and date formatted for the device locale.
        String date = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
        // A forecast is shown only when weather is enabled and data has been loaded for that day.
        DayForecast weather = (weatherEnabled && weatherData != null) ? weatherData.get(day) : null;
        view.updateHeader(null, date, weather);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadEvents();
        // Registering on attach and unregistering on detach keeps weather callbacks limited to
        // while the view is in a window.
        WeatherChangeNotifier.register(getContext(), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WeatherChangeNotifier.unregister(getContext(), this);
    }

    @Override
    public final void onWeatherChanged() {
        loadEvents();
    }

    private void loadEvents() {
        Context context = getContext();
        new DayEventsLoadTask(this, context).execute();
    }
}
