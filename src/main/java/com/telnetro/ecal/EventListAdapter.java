/*
 * Binds calendar event entries to the rows of a sticky-header list, with one header per day that
 * can show a weather forecast. The flat items list drives everything: an entry with a day label
 * starts a day, and the entries after it without a label belong to that day. The constructor
 * registers for weather changes and starts a HeaderLoadTask, and every later weather change starts
 * another one. Each task replaces weatherMap and calls notifyDataSetChanged. Each row shows times,
 * title, a tag or a color indicator, location, travel time, up to seven attendee chips and a count
 * of the rest.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnetro.ecal.EditableCalendarEvent.Attendee;
import com.telnetro.ecal.eventeditor.EventTagHelper;
import com.telnetro.ecal.eventsadapter.AttendeeItemView;
import com.telnetro.ecal.eventsadapter.EventHeaderView;
import com.telnetro.ecal.eventsadapter.EventListEntry;
import com.telnetro.ecal.eventsadapter.MonthListItemView;
import com.telnetro.ecal.util.DpConverter;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.DayForecast;
import com.telnetro.ecal.weather.WeatherChangeListener;
import com.telnetro.ecal.weather.WeatherChangeNotifier;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public final class EventListAdapter extends BaseAdapter
        implements WeatherChangeListener, StickyListHeadersAdapter {
    /**
     * Flat list in display order; every entry is a row, and an entry whose dayLabel is set also
     * opens a new day header.
     */
    public List<EventListEntry> items;
    public Context context;
    public SparseArray<List<EventListEntry>> eventsByDay;
    public Time now = TimeProviderHolder.provider.getCurrentTime();
    /**
     * Forecasts keyed by Julian day; null until the first HeaderLoadTask finishes, which
     * getHeaderView tolerates.
     */
    SparseArray<DayForecast> weatherMap;
    private LayoutInflater inflater;
    private Typeface typeface;

    private EventListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.eventsByDay = new SparseArray<>();

        // From here on every weather change calls onWeatherChanged, which starts another load.
        WeatherChangeNotifier.getInstance(context).addListener(this);
        loadWeather();
    }

    public static EventListAdapter create(Context context) {
        return new EventListAdapter(context);
    }

    @Override
    public long getHeaderId(int position) {
        // Walks back from position to the nearest entry with a day label and uses that entry's
        // index as the id, so all rows of one day share the id of the day's first entry. Example:
        // with labels at 0 and 4, position 6 checks 6, 5 and 4 and returns 4. If no entry at or
        // before position has a label, it returns 0.
        for (int i = position; i >= 0; --i) {
            EventListEntry item = items.get(i);
            if (item.dayLabel != null) {
                return (long) i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the event instance rather than the row position.
        return items.get(position).event.getInstanceId();
    }

    public EventListEntry getEvent(int position) {
        return items.get(position);
    }

    public void clear() {
        // Only items is emptied; weatherMap and eventsByDay keep their contents.
        items.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        long headerId = getHeaderId(position);

        // The header binds to the day's labelled entry found through getHeaderId, not to the entry
        // at position; the cast is safe because ids are list indexes.
        EventListEntry item = items.get((int) headerId);
        final Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_month_header,
                    parent, false);
        }

        // The weather preference is read on every header bind and defaults to true, so a change
        // shows on the next rebind.
        boolean weather = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_weather_enabled", true);

        int julianDay = item.julianDay;
        String dayLabel = item.dayLabel;
        // The forecast is null when weather is off, when no load has finished yet, or when the map
        // holds nothing for the day.
        DayForecast dayForecast =
                weather ? (weatherMap != null ? weatherMap.get(julianDay) : null) : null;
        ((EventHeaderView) convertView).updateHeader(typeface, dayLabel, item.today, dayForecast);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Created lazily from the first parent's context and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // Rows are recycled, so each branch below sets both the shown and the hidden state to
        // clear whatever the previous event left on the row.
        View row = convertView != null ? convertView
                : inflater.inflate(R.layout.list_item_month, parent, false);
        EventListEntry eventItem = getEvent(position);
        MonthListItemView itemView = (MonthListItemView) row;
        EventInfo event = eventItem.event;
        int color = event.getColor();

        // Times are hidden for all-day items
        if (eventItem.allDay) {
            // All-day entries hide both time views. Other entries show a non-null allDayLabel in
            // place of the start time.
            itemView.timeView.setVisibility(View.GONE);
            itemView.timeEndView.setVisibility(View.GONE);
        } else {
            itemView.timeView.setVisibility(View.VISIBLE);
            itemView.timeEndView.setVisibility(View.VISIBLE);
            itemView.timeView.setText(eventItem.allDayLabel != null ? eventItem.allDayLabel : eventItem.startTime);
            itemView.timeEndView.setText(eventItem.endTime);
        }

        if (event.isDeclined()) {
            // Declined events are struck through; OR sets and AND-NOT clears only the strike flag,
            // keeping the other paint flags.
            itemView.titleView.setPaintFlags(itemView.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            itemView.titleView.setPaintFlags(itemView.titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        CharSequence title = EventUtils.getTitleOrPlaceholder(itemView.context, event.getEventTitle());
        itemView.titleView.setText(title);

        // A tagged event shows its tag instead of the color indicator
        int tag = EventUtils.parseEventTag(event.getTaggedDescription());
        // A tag of 0 takes the untagged branch and shows the color indicator instead.
        if (tag != 0) {
            itemView.tagView.setVisibility(View.VISIBLE);
            // Clearing drawables and padding removes the indicator that a recycled untagged row
            // may still carry.
            itemView.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            itemView.titleView.setPadding(0, 0, 0, 0);
            String tagLabel = EventTagHelper.getTagCode(tag);
            itemView.tagView.setText(tagLabel);
            EventUtils.tintBackground(itemView.tagView, color);
        } else {
            itemView.tagView.setVisibility(View.GONE);
            EventUtils.applyColorIndicator(itemView.titleView, color);
            // 2 dp of left padding separates the title text from the color indicator.
            itemView.titleView.setPadding(DpConverter.dpToPixels(2, itemView.getContext()), 0, 0, 0);
        }

        String location = event.getLocation();
        if (TextUtils.isEmpty(location)) {
            itemView.locationView.setVisibility(View.GONE);
        } else {
            itemView.locationView.setVisibility(View.VISIBLE);
            itemView.locationView.setText(location);
        }

        int duration = event.getTravelTime();
        // Zero or negative travel time hides the view.
        if (duration > 0) {
            itemView.travelTimeView.setVisibility(View.VISIBLE);
            String durationText = EventUtils.formatTravelTime(itemView.context, duration);
            itemView.travelTimeView.setText(durationText);
        } else {
            itemView.travelTimeView.setVisibility(View.GONE);
        }

        if (event.getAttendees() != null) {
            if (!event.getAttendees().isEmpty()) {
                itemView.attendees.setVisibility(View.VISIBLE);
                // Chips are rebuilt on every bind because the row may be recycled.
                itemView.attendees.removeAllViews();
                int size = event.getAttendees().size();
                // Example with 10 attendees: indexes 0 to 6 each get a chip, index 7 adds a text
                // view reading +3 (10 - 7), and index 8 returns the row. With 7 or fewer
                // attendees, only chips are added.
                for (int i = 0; i < size; i++) {
                    // The first seven attendees get their own view
                    if (i < 7) {
                        Attendee attendee = (Attendee) event.getAttendees().get(i);
                        AttendeeItemView attendeeView = new AttendeeItemView(itemView.context);
                        attendeeView.invitee = attendee;
                        attendeeView.setStatus(attendee.getStatus());
                        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                                Uri.encode(attendeeView.invitee.getEmail()));
                        // Starts an asynchronous contact lookup by email through the chip's own
                        // query handler, with updateCount + 1 as the token and the attendee as the
                        // cookie.
                        attendeeView.queryHandler.startQuery(attendeeView.updateCount + 1, attendeeView.invitee, uri,
                                AttendeeItemView.CONTACT_PROJECTION, null, null, null);
                        attendeeView.setStatus(attendee.getStatus());
                        itemView.attendees.addView(attendeeView);
                    }
                    // The remaining attendees are shown as a count
                    if (i == 7) {
                        String remaining = String.valueOf(size - i);
                        TextView moreView = new TextView(itemView.context);
                        moreView.setText("+" + remaining);
                        itemView.attendees.addView(moreView);
                    }
                    if (i > 7) {
                        return row;
                    }
                }
                return row;
            }
        }
        // also for events without attendee data, so a recycled row keeps no chips
        itemView.attendees.setVisibility(View.GONE);
        return row;
    }

    @Override
    public void onWeatherChanged() {
        loadWeather();
    }

    /**
     * Each call starts a new task, and whichever task finishes last sets weatherMap.
     */
    private void loadWeather() {
        new HeaderLoadTask(this, context).execute();
    }
}
