/*
 * Pages the daily events view one day at a time: page p shows julian day todayJulian + (p −
 * 25000), e.g. page 25003 is three days after today. Each page is a list with its own
 * EventsAdapter and a WeakDayEventsListener added to view.dayListeners, so loads for that day
 * reach it until destroyItem removes it. Events come from view.eventsByDay first and otherwise
 * from dayEventsLoader. When a page becomes primary, its list and header are refreshed and
 * dayEventsLoader.onDaySelected is told the day.
 */
package com.telnetro.ecal.agendaview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.EventsAdapter;
import com.telnetro.ecal.R;
import com.telnetro.ecal.eventsadapter.EventHeaderView;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.Collections;
import java.util.List;

public final class DailyEventsPagerAdapter extends PagerAdapter {
    final DailyEventsView view;
    /**
     * Reused for every title; each call overwrites it with that page's day.
     */
    private Time time;
    private int lastPosition;

    public DailyEventsPagerAdapter(DailyEventsView dailyEventsView) {
        time = TimeProviderHolder.provider.getCurrentTime();
        view = dailyEventsView;
    }

    @Override
    public final CharSequence getPageTitle(int pos) {
        int julianDay = pos - 25000 + view.todayJulian;
        time.setJulianDay(julianDay);
        long millis = time.toMillis(false);
        return DateUtils.formatDateTime(view.getContext(), millis, DateUtils.FORMAT_SHOW_DATE);
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View pageView = LayoutInflater.from(context).inflate(R.layout.pager_item_day_events, viewGroup, false);
        // get the list for the respective position
        ListView listView = (ListView) pageView.findViewById(R.id.overlay_list);
        EventHeaderView mHeaderView = (EventHeaderView) pageView.findViewById(R.id.events_header_view);

        int julianDay = i - 25000 + view.todayJulian;

        EventsAdapter eventsAdapter = EventsAdapter.create(context, false);
        eventsAdapter.setViewType(1);
        listView.setAdapter(eventsAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(view);
        viewGroup.addView(pageView);
        // The listener is also stored as the page's tag so destroyItem can find and unregister it.
        WeakDayEventsListener dayEventsListener = new WeakDayEventsListener(eventsAdapter, julianDay);
        view.dayListeners.add(dayEventsListener);

        List<? extends EventInfo> events = view.eventsByDay.get(julianDay);
        // Falls back to the source's cached page events when the view holds none for this day.
        if(events==null) {
            events = view.dayEventsLoader.getEventsForDay(julianDay);
        }
        if (events != null) {
            eventsAdapter.setEvents(julianDay, julianDay, events);
        }

        listView.setEmptyView(pageView.findViewById(R.id.empty));

        pageView.setTag(dayEventsListener);
        view.bindHeader(mHeaderView, julianDay);
        return pageView;
    }

    @Override
    public final void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        super.setPrimaryItem(viewGroup, i, obj);
        // Repeated calls for the same primary page return early; the work runs once per change.
        if (lastPosition != i) {
            lastPosition = i;
            int julianDay = view.todayJulian + (i - 25000);
            View	baseView = (View) obj;

            ListView listView = (ListView) baseView.findViewById(R.id.overlay_list);
            EventsAdapter adapter = (EventsAdapter) listView.getAdapter();
            List<? extends EventInfo> events = view.eventsByDay.get(julianDay);
            if(events == null) {
                events = view.dayEventsLoader.getEventsForDay(julianDay);
            }
            if(events==null) {
                // An empty list replaces old rows, so the empty view shows for a day without
                // events.
                adapter.setEvents(julianDay, julianDay, Collections.<EventInfo>emptyList());
            }else {
              adapter.setEvents(julianDay, julianDay, events);
            }
            

            EventHeaderView mHeaderView = (EventHeaderView) baseView.findViewById(R.id.events_header_view);
            view.bindHeader(mHeaderView, julianDay);
            // The source reloads the day and moves the agenda's selection to it.
            view.dayEventsLoader.onDaySelected(julianDay);

            
        }
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        View baseView = (View) obj;
        viewGroup.removeView(baseView);
        // The tag set in instantiateItem is this page's listener, so removing it stops deliveries
        // to a destroyed page.
        DayEventsListener dayEventsListener = (DayEventsListener) baseView.getTag();
        view.dayListeners.remove(dayEventsListener);
    }

    @Override
    public final int getCount() {
        return 49999;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
