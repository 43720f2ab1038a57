/*
 * Supplies the action-bar date navigation spinner. The closed spinner shows the selected time,
 * formatted according to the current view type. Each drop-down row pairs a label from the
 * buttons_list array with a date or date range. setSelectedTime and setViewType store their value
 * and redraw. refresh reloads the time zone and today's Julian day, then posts a
 * DateNavigationRefresher so that it runs again just after the next midnight. All formatting
 * writes through one Formatter backed by a shared StringBuilder, so each use clears the builder
 * first.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.icons.AppPreferences;

import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public final class DateNavigationAdapter extends BaseAdapter {

    private final Context context;
    private final String[] buttons;
    private final LayoutInflater inflater;
    private final Formatter formatter;
    /**
     * Only values 0 through 6 get past validateViewType; getView picks the text for the closed
     * spinner from this value.
     */
    int viewType;
    /**
     * Selected time in milliseconds, set by setSelectedTime; it is 0 until then.
     */
    long time;
    private final boolean showWeekdays;
    /**
     * formatDateRange with a Formatter appends to this builder, so it is emptied before each call;
     * without that, earlier text would stay in front of the new text.
     */
    private final StringBuilder builder;
    private String timeZone;
    private long today;
    final Runnable refresher;

    Handler handler;

    public DateNavigationAdapter(final Context context, final int viewType, final boolean showWeekdays) {
        // Built before refresh runs at the end of the constructor, because refresh posts this
        // runnable.
        this.refresher = new DateNavigationRefresher(this);
        this.viewType = 2;
        this.handler = null;
        // new Handler() binds to the current thread's Looper, so the adapter must be built on a
        // thread that has one.
        this.handler = new Handler();
        // Checked before it is stored, so a bad type throws here and never reaches getView.
        validateViewType(viewType);
        this.viewType = viewType;
        this.context = context;
        this.showWeekdays = showWeekdays;
        this.buttons = context.getResources().getStringArray(R.array.buttons_list);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.builder = new StringBuilder(50);
        this.formatter = new Formatter(this.builder, Locale.getDefault());
        // The first refresh sets timeZone, which every formatting call passes, and starts the
        // midnight cycle.
        this.refresh();
    }

    /**
     * Accepts 0 to 6 only; for example 7 or -1 throws IllegalStateException.
     */
    private static void validateViewType(final int type) {
        if (type != 0 && 1 != type &&
                6 != type && 4 != type &&  2 != type &&
                5 != type && 3 != type) {
            throw new IllegalStateException("invalid viewType: " + type);
        }
    }

    public final void refresh() {
        this.timeZone = TimeZone.getDefault().getID();
        Time now_time = TimeProviderHolder.provider.parseTime(this.timeZone);
        long now = TimeProviderHolder.provider.currentTimeMillis();
        now_time.set(now);
        // Uses the zone's gmtoff, so the Julian day is the local date and not the UTC date.
        this.today = Time.getJulianDay(now, now_time.gmtoff);
        this.notifyDataSetChanged();
        final Handler handler = this.handler;
        // Removes any pending refresher first, so repeated refresh calls leave one scheduled run
        // instead of several.
        handler.removeCallbacks(this.refresher);
        now = TimeProviderHolder.provider.currentTimeMillis();
        now_time = TimeProviderHolder.provider.parseTime(this.timeZone);
        now_time.set(now);
        // Refresh again just after the next midnight.
        final long delay = (24 * 3600 - now_time.hour * 3600 - now_time.minute * 60 - now_time.second + 1) * 1000;
        handler.postDelayed(this.refresher, delay);
    }

    @Override
    public final int getCount() {
        return this.buttons.length;
    }

    @Override
    public final Object getItem(final int position) {
        // A position past the array returns null instead of throwing.
        return position < this.buttons.length ? this.buttons[position] : null;
    }

    @Override
    public final long getItemId(final int position) {
        return (long) position;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View layout;
        // A convertView is reused only if its tag is the layout id set below. The tag is read as
        // an Integer, so any recycled view must carry one.
        if (convertView == null || ((Integer)convertView.getTag()).intValue() != R.layout.actionbar_pulldown_menu_top_button_no_date) {
            View view = this.inflater.inflate(R.layout.actionbar_pulldown_menu_top_button_no_date, parent, false);
            view.setTag(R.layout.actionbar_pulldown_menu_top_button_no_date);
            layout = view;
        } else {
            layout = convertView;
        }

        TextView v = (TextView) layout.findViewById(R.id.button_view);
        int viewType = this.viewType;
        String s;

        // Types 1 to 5 show month and year without the day. Type 6 formats the current time. Type
        // 0 formats the selected time. Types 0 and 6 pass the same flag value, 20.
        if (viewType != 0) {
            if (viewType != 1 && viewType != 2 && viewType != 3) {
                if (viewType == 4 || viewType == 5) {
                    s = formatDayWithYear();
                    v.setText(s);

                    return layout;
                }

                if (viewType == 6) {
                    this.builder.setLength(0);

                    long now = TimeProviderHolder.provider.currentTimeMillis();
                    v.setText(DateUtils.formatDateRange(context, this.formatter, now, now, 20, this.timeZone).toString());
                    return layout;
                }

                throw new IllegalStateException("unknown main view type: " + this.viewType);
            }

            s = formatDayWithYear();
            v.setText(s);

            return layout;
        }

        this.builder.setLength(0);

        s = DateUtils.formatDateRange(context, this.formatter, this.time, this.time, 20, this.timeZone).toString();
        v.setText(s);

        return layout;
    }

    @Override
    public final int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean isEmpty() {
        return this.buttons.length == 0;
    }

    @Override
    public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        final View view = this.inflater.inflate(R.layout.actionbar_pulldown_menu_button, parent, false);
        final TextView tv = (TextView) view.findViewById(R.id.button_view);
        final TextView tvDate = (TextView) view.findViewById(R.id.button_date);

        // Each row shows the button label above a date that fits that row: a day, a three-day
        // range, a week, or a month.
        switch (position) {
            case 0:
                tv.setText(this.buttons[position]);
                final String text = this.formatDay();
                tvDate.setText(text);

                return view;

            case 1:
                tv.setText(this.buttons[position]);

                final Time startDate = TimeProviderHolder.provider.parseTime(this.timeZone);
                startDate.set(this.time);
                final Time endDate = TimeProviderHolder.provider.parseTime(this.timeZone);
                endDate.set(startDate);
                // Adds two days and normalizes. For a start on 30 January, monthDay 32 becomes 1
                // February; the months then differ, so abbreviated month names are used.
                endDate.monthDay += 2;
                endDate.normalize(true);
                // One millisecond on, so an end at midnight still shows the last of the three days.
                final long endMillis = endDate.toMillis(/*ignoreDst=*/true) + 1;

                final int flags;
                if (startDate.month != endDate.month) {
                    flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE;
                } else {
                    flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
                }

                this.builder.setLength(0);
                final String string = DateUtils.formatDateRange(this.context, this.formatter, this.time, endMillis, flags, this.timeZone).toString();
                tvDate.setText(string);

                return view;

            case 2:
                tv.setText(this.buttons[position]);
                final String s3 = this.formatWeek();
                tvDate.setText(s3);

                return view;

            case 3:
                tv.setText(this.buttons[position]);
                final String s4 = this.formatWeek();
                tvDate.setText(s4);

                return view;
            case 4:
                tv.setText(this.buttons[position]);

                // Shows month only: no day of month and no year.
                this.builder.setLength(0);
                final String formatDs = DateUtils.formatDateRange(this.context, this.formatter, this.time,
                        this.time, DateUtils.FORMAT_NO_MONTH_DAY |
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR,
                        this.timeZone).toString();

                tvDate.setText(formatDs);
                return view;
            case 5:
                tv.setText(this.buttons[position]);
                final String s5 = this.formatDay();
                tvDate.setText(s5);
                return view;
            case 6:
                tv.setText(this.buttons[position]);
                final String formatToday = this.formatDay();
                tvDate.setText(formatToday);
                break;
            default:
                return convertView;
        }

        return view;
    }

    /**
     * Validates as the constructor does, so a bad type throws and the current type is kept.
     */
    public final void setViewType(final int type) {
        validateViewType(type);
        this.viewType = type;
        this.notifyDataSetChanged();
    }

    public final void setSelectedTime(final long selectedTime) {
        this.time = selectedTime;
        this.notifyDataSetChanged();
    }

    private String formatDay() {
        this.builder.setLength(0);
        return DateUtils.formatDateRange(context, this.formatter, this.time, this.time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR,
                this.timeZone).toString();
    }

    /**
     * Month and year without the day of month; used when the closed spinner shows types 1 to 5.
     */
    private String formatDayWithYear() {
        this.builder.setLength(0);
        final int flags = DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_DATE;

        return DateUtils.formatDateRange(context, this.formatter, this.time, this.time, flags,
                this.timeZone).toString();
    }

    /**
     * Formats the week that holds the selected time, from the configured first weekday through
     * the sixth day after it.
     */
    private String formatWeek() {
        Time startDate = TimeProviderHolder.provider.parseTime(this.timeZone);
        startDate.set(this.time);
        int firstDayOfWeek = AppPreferences.getInstance(this.context).getWeekStartIndex();
        // Days to step back to the week start. For weekDay 3 with first weekday 1, dist is 2 and
        // the start moves back two days. For weekDay 0 with first weekday 1, dist is −1, becomes
        // 6, and the start moves back six days.
        int dist = startDate.weekDay - firstDayOfWeek;

        if (dist != 0) {
            if (dist < 0) {
                dist += 7;
            }

            startDate.monthDay -= dist;
            startDate.normalize(true);
        }

        // The start keeps the selected time's time of day; the range runs from it to six days
        // later.
        long weekStartTime = startDate.toMillis(/*ignoreDst=*/true);
        final Time endDate = TimeProviderHolder.provider.parseTime(this.timeZone);
        endDate.set(startDate);
        endDate.monthDay += 6;
        endDate.normalize(true);
        // One millisecond on, so an end at midnight still shows the last day of the week.
        long endMillis = endDate.toMillis(/*ignoreDst=*/true) + 1;

        final int flags;
        if (startDate.month != endDate.month) {
            flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
        }

        this.builder.setLength(0);
        return DateUtils.formatDateRange(this.context, this.formatter, weekStartTime, endMillis,
                flags, this.timeZone).toString();
    }
}
