/*
 * Shows the watch's events as one row of pages, one column per event. setEvents swaps in a new
 * list, shows or hides the empty view, and asks the pager to rebuild. Each page is built fresh in
 * instantiateItem, with its event stored as the view's tag. A single click handler reads that tag
 * back to tell the listener which event was tapped.
 */
package com.telnetro.ecal;

import android.support.wearable.view.GridPagerAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * The watch's pages: one row with a page for each event (its colour, title, how soon it starts, its
 * time and location). Tapping a page tells the listener. With no events there is no page, and once
 * loading is over the empty view shows.
 */
public class EventPagerAdapter extends GridPagerAdapter implements View.OnClickListener {

    private final OnEventClickListener listener;
    /**
     * Starts empty, so the row and column counts work before the first setEvents call.
     */
    private List<CalendarEvent> events = Collections.emptyList();
    private TextView emptyView;

    public EventPagerAdapter(OnEventClickListener listener) {
        this.listener = listener;
    }

    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * setEmptyView must have been called first, because the empty view is changed unconditionally.
     * For example, an empty list while loading hides the empty view, and an empty list after
     * loading shows it. A null list is treated as empty.
     */
    public void setEvents(List<CalendarEvent> events, boolean loading) {
        this.events = events == null ? Collections.<CalendarEvent>emptyList() : events;
        emptyView.setVisibility(!loading && this.events.isEmpty() ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return events.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int row, int column) {
        CalendarEvent event = events.get(column);
        // The how-soon text below is computed against the clock at this call, to the minute, so a
        // page keeps its text until the pager instantiates it again.
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.page_event, container, false);
        page.findViewById(R.id.event_color).setBackgroundColor(event.getEventColor());
        ((TextView) page.findViewById(R.id.event_title)).setText(event.getTitle());
        ((TextView) page.findViewById(R.id.event_when)).setText(DateUtils.getRelativeTimeSpanString(
                event.getStart(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        ((TextView) page.findViewById(R.id.event_time)).setText(DateUtils.formatDateRange(
                container.getContext(), event.getStart(), event.getEnd(), DateUtils.FORMAT_SHOW_TIME));
        TextView location = (TextView) page.findViewById(R.id.event_location);
        location.setText(event.getLocation());
        // The location line is hidden when the location is null or empty, so no blank line is left
        // on the page.
        location.setVisibility(TextUtils.isEmpty(event.getLocation()) ? View.GONE : View.VISIBLE);
        // The tag is how onClick finds the event, since one listener serves every page.
        page.setTag(event);
        page.setOnClickListener(this);
        // The pager needs the page added to the container, and the returned object is the page
        // itself. That is why isViewFromObject can compare by identity and destroyItem can cast it
        // to a View.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int row, int column, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View page) {
        // The cast relies on instantiateItem having set the event as this page's tag.
        listener.onEventClicked((CalendarEvent) page.getTag());
    }
}
