/*
 * Draws a flat list of CalendarSortItem rows whose position field picks one of three row kinds: a
 * calendar row, an account header or a fixed spacer. Calendar rows carry their UserCalendar as the
 * view tag and handle their own clicks; a click records the calendar id on the activity and opens
 * the colour picker with the activity as listener, so the chosen colour can be matched to that
 * calendar.
 */
package com.telnetro.ecal.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.DpConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the calendar list: an account header, that account's calendars with their colours,
 * and a spacer before the next account. Tapping a calendar opens the colour picker of its account.
 */
final class CalendarListAdapter extends BaseAdapter implements View.OnClickListener {

    final List<CalendarSortItem> calendars = new ArrayList<CalendarSortItem>();

    private final ChooseCalendarsActivity activity;

    CalendarListAdapter(ChooseCalendarsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return calendars.size();
    }

    @Override
    public Object getItem(int position) {
        return calendars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return calendars.get(position).id;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind doubles as the view type, so ListView recycles a view only into a row of
        // the same kind and its layout matches.
        return calendars.get(position).position;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable through the list; calendar rows react through the click listener
        // set on them in getView.
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CalendarSortItem item = calendars.get(position);
        // Spacer rows have no text or data, just a plain view 16 dp high.
        if (item.position == CalendarSortItem.SORT_KIND_THIRD) {
            if (view == null) {
                view = new View(activity);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        DpConverter.dpToPixels(16, activity)));
            }
            return view;
        }
        // Anything that is neither a spacer nor a calendar is drawn as an account header.
        boolean calendar = item.position == CalendarSortItem.SORT_KIND_FIRST;
        if (view == null) {
            int layout = calendar ? R.layout.list_item_calendar : R.layout.list_item_calendar_account;
            view = LayoutInflater.from(activity).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.displayName);
        if (calendar) {
            ((CalendarColorCell) view.findViewById(R.id.calendar_color)).setColor(item.calendar.colorIndex);
            view.setTag(item.calendar);
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        UserCalendar calendar = (UserCalendar) view.getTag();
        // Stored before the dialog opens because the picker is given only the account name and
        // colour key, not the calendar id.
        activity.pickedCalendarId = calendar.calendarId;
        CalendarColorPickerDialogFragment picker = CalendarColorPickerDialogFragment.newInstance(calendar.accountName, calendar.colorKey);
        picker.listener = activity;
        picker.show(activity.getFragmentManager(), "color_picker");
    }
}
