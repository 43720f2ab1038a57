/*
 * Serves 36525 rows; each row's position is its Julian day minus Time.EPOCH_JULIAN_DAY, and
 * getItemId and getPosition convert between the two. Each row is a TextView showing the
 * abbreviated weekday over the day of the month.
 */
package com.telnetro.ecal.weekview;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.TimeProviderHolder;

/**
 * The days of the day view's list, one row a day from 1 January 1970 on for a hundred years; a
 * row's id is its Julian day.
 */
public final class WeekListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * One Time object is shared by all rows; getView sets it to each row's day before formatting.
     */
    private final Time time = TimeProviderHolder.provider.getCurrentTime();

    public WeekListAdapter(Context context) {
        this.context = context;
    }

    int getPosition(int julianDay) {
        // The inverse of getItemId. A day before the epoch gives a negative position, and one past
        // the range gives a position at or beyond getCount.
        return julianDay - Time.EPOCH_JULIAN_DAY;
    }

    @Override
    public int getCount() {
        return 36525;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return Time.EPOCH_JULIAN_DAY + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_day, parent, false));
        // The row id is a Julian day, which fits an int.
        time.setJulianDay((int) getItemId(position));
        // true tells Time.toMillis to ignore the isDst field.
        long millis = time.toMillis(true);
        // Two lines: the abbreviated weekday, then the day of the month.
        view.setText(DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_ABBREV_WEEKDAY) + "\n" + time.monthDay);
        return view;
    }
}
