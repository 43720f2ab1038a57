/*
 * Adapter over a list of EventInfo that builds EventViews for both the timed week grid and the
 * all-day strip. A selected event has its start and end times and days taken from the selected*
 * fields instead of the event itself, so it can be shown at a new spot. The placeholder event gets
 * its own view type and view class. Travel time moves the shown start earlier when
 * travelBeforeEvent is set, and the end later when travelAfterEvent is set. removeEvent and
 * clearSelection notify observers, which trigger a reload of the week views.
 */
package com.telnetro.ecal.weekview;

import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.List;

public final class EventListAdapter extends BaseAdapter
implements WeekItemProvider, WeekViewAdapter
{
	/**
	 * Handed to every event view built in getView.
	 */
	private TimeHeightCallback timeHeightCallback;
    /**
     * Matched by identity; that item gets view type 1 and a PlaceholderView.
     */
    PlaceholderEvent placeholderEvent;
    /**
     * Matched by identity in the time and day getters. Null means no override.
     */
    EventInfo selectedEvent;
    /**
     * When false, removeEvent only clears the selection and keeps the event in the list.
     */
    boolean clearOnRemove;
    long selectedStartMillis;
    long selectedEndMillis;
    long selectedDuration;
    int selectedMinutes;
    long placeholderStart;
    long placeholderEnd;
    long placeholderMillis;
    boolean travelBeforeEvent;
    boolean travelAfterEvent;
    Typeface typeface;

    public EventListAdapter(TimeHeightCallback timeHeightCallback)
    {
        events = new ArrayList<EventInfo>();
        scratchTime = TimeProviderHolder.provider.getCurrentTime();
		this.timeHeightCallback = timeHeightCallback;
        // By default travel time shifts the start earlier but leaves the end alone.
        travelBeforeEvent = true;
        travelAfterEvent = false;
    }

    @Override
	public final View getWeekView(int position, View recycleBin, WeekView week_view)
    {
        View view = getView(position, recycleBin, week_view);
        ((EventView) view).setDisplayTime(false);
        ((EventView) view).setAlignTop(true);
        // The position makes each transition name unique, so position 3 gives "week_item:3". The
        // all-day variant uses another prefix, so the same position in both views gets different
        // names.
        ViewCompat.setTransitionName(view, (new StringBuilder()).append("week_item:").append(position).toString());
        return view;
    }

    @Override
	public final View getAllDayView(int position, View recycleBin, AllDayWeekView all_day_view)
    {
        View view = getView(position, recycleBin, all_day_view);
        ((EventView) view).setDisplayTime(false);
        ViewCompat.setTransitionName(view, (new StringBuilder()).append("week_item_all_day:").append(position).toString());
        return view;
    }

    @Override
	public final void getStartTime(int position, Time outTime)
    {
        EventInfo event = (EventInfo)events.get(position);
        long millis = 0L;
        if(event == selectedEvent)
            millis = selectedStartMillis;
        else
            millis = event.getStartMillis();

        if(travelBeforeEvent)
        {
            // getTravelTime is a number of minutes, as in getView. Example: a value of 15
            // subtracts 900,000 ms. A value of 0 leaves the time unchanged.
            long travelMillis = event.getTravelTime() * 60L * 1000L;
            if(travelMillis != 0L)
                millis -= travelMillis;
        }
        outTime.set(millis);
    }

    @Override
	public final boolean isMultiDay(int position)
    {
        EventInfo info = (EventInfo)events.get(position);
        boolean ret = false;
        if(info.isAllDay())
        {
            ret = true;
        } else
        {
            // The span is getEndMillis minus getStartMillis, divided by 3,600,000 ms per hour.
            // Integer division truncates, so 23h59m is not multi-day but exactly 24h is.
            int lengthInHours = (int)((info.getEndMillis() - info.getStartMillis()) / DateUtils.HOUR_IN_MILLIS);
            ret = false;
            if(lengthInHours >= 24)
            {
                ret = true;
            }
        }
        return ret;
    }

    @Override
	public final int getStartDay(int position)
    {
        EventInfo info = (EventInfo)events.get(position);
        int ret = 0;
        // For the selected event the override in selectedMinutes is returned in place of the
        // stored start day.
        if(info == selectedEvent)
            ret = selectedMinutes;
        else
            ret = info.getStartDay();
		return ret;
    }

    @Override
	public final int getEndDay(int position)
    {
        EventInfo info = (EventInfo)events.get(position);
        int ret = 0;
        if(info == selectedEvent)
            ret = info.getEndDay() - info.getStartDay() + selectedMinutes;
        else
        if(info.isAllDay())
            ret = info.getEndDay();
        else
            ret = info.getEndDay();
        return ret;
    }

    @Override
    public final void getEndTime(int i, Time time)
    {
        EventInfo eventinfo = (EventInfo)events.get(i);
        long l = 0L;
        if(eventinfo == selectedEvent)
            l = selectedEndMillis;
        else
            l = eventinfo.getEndMillis();
        // Off by default, so the end time is normally the raw end. A travel time of 10 adds
        // 600,000 ms.
        if(travelAfterEvent)
        {
            long l1 = 60L * (long)eventinfo.getTravelTime() * 1000L;
            l += l1;
        }
        time.set(l);
    }

    @Override
    public final int getCount() {
        return events.size();
    }

    @Override
    public final Object getItem(int position) {
        return (EventInfo)events.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // The instance id backs hasStableIds, so it must stay fixed for the same occurrence across
        // reloads.
        return ((EventInfo)events.get(position)).getInstanceId();
    }

    @Override
    public final View getView(int position, View recycleBin, ViewGroup parent)
    {
        View view = null;
        EventInfo info = (EventInfo)events.get(position);
        int travelTime = info.getTravelTime();
        if(info == placeholderEvent)
        {
            // A recycled placeholder view is reused as is, with no setEvent call, relying on the
            // caller passing back a view of the same view type.
            if(recycleBin == null)
            {
				PlaceholderView view2 = new PlaceholderView(parent.getContext());
                view = view2;
                ((EventView) view).setEvent(placeholderEvent);
            } else
            {
                view = recycleBin;
            }
        } else
        {
            if(recycleBin == null)
            {
                // Inflated without attaching, since the parent adds the view itself.
                recycleBin = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item_weekview, parent, false);
                // The typeface is set only on a fresh inflation, so recycled views keep whatever
                // face they already had.
                if(typeface != null)
                    ((EventView) recycleBin).setTypeFace(typeface);
            }
            ((EventView) recycleBin).setEvent(info);
			((EventView) recycleBin).setTimeHeightCallback(timeHeightCallback);
            ((EventView) recycleBin).setTravelTime(travelTime);
            ((EventView) recycleBin).setDrawStartTravelTime(travelBeforeEvent);
            ((EventView) recycleBin).setDrawEndTravelTime(travelAfterEvent);
            view = recycleBin;
        }
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        // This count matches the two values, 0 and 1, that getItemViewType returns.
        return 2;
    }

    @Override
    public final int getItemViewType(int position)
    {
        EventInfo info = (EventInfo)events.get(position);
        int ret = 0;
        if(info == placeholderEvent)
            ret = 1;
        else
            ret = 0;
        return ret;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    public final void removeEvent(EventInfo event)
    {
        if(clearOnRemove)
            events.remove(event);
        selectedEvent = null;
        notifyDataSetChanged();
    }

    final long getJulianMillis(EventInfo event, int julianDay)
    {
        // A timed event keeps its hour and minute, read from getStartMillis, on the new day. An
        // all-day event gets midnight from setJulianDay. scratchTime is shared, so each call
        // overwrites the previous result.
        if(!event.isAllDay())
        {
            Time time = scratchTime;
            time.set(event.getStartMillis());
            int hour = time.hour;
            int minute = time.minute;
            time.setJulianDay(julianDay);
            time.allDay = false;
            time.hour = hour;
            time.minute = minute;
        } else
        {
            scratchTime.setJulianDay(julianDay);
        }
        return scratchTime.toMillis(false);
    }

    /**
     * Rounds time to the nearest multiple of an interval chosen by precision 0, 1 or 2. Any other
     * value, negatives included, uses the last interval.
     */
    static long roundToInterval(long time, int precision)
    {
        long precision_offset;
        if (precision == 0)
            precision_offset = 900000L;
        else if (precision == 1)
            precision_offset = 0x1b7740L;
        else if (precision == 2)
            precision_offset = DateUtils.HOUR_IN_MILLIS;
        else
            precision_offset = 0x6ddd00L;

        long remainder = time % precision_offset;
        // Exactly half rounds down. With the hour interval, 5,400,001 ms leaves a remainder of
        // 1,800,001, above 1,800,000, so it rounds up to 7,200,000.
        if (remainder > precision_offset / 2L) {
            return precision_offset - remainder + time;
        }
        return time - remainder;
    }

    public final void clearSelection()
    {
        selectedEvent = null;
        notifyDataSetChanged();
    }

    public static boolean isPlaceholder(EventInfo info)
    {
        // Relies on instanceof, so null gives false and any PlaceholderEvent counts, not only the
        // current placeholderEvent.
        return (info instanceof PlaceholderEvent);
    }

    /**
     * List order defines adapter positions.
     */
    List<EventInfo> events;
    /**
     * Shared and mutable, so getJulianMillis results must be read before the next call.
     */
    Time scratchTime;
}
