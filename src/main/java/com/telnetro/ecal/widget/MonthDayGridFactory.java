/*
 * Supplies the cells of the month widget's day grid. onDataSetChanged works out the Julian day of
 * the first cell, today and the current month, and flags each cell whose day falls inside a
 * startDay–endDay range from MergedEventDaysProvider. getViewAt reads those shared fields to build
 * each cell's number, colours, marker and click data. Both methods are synchronized, so a cell is
 * never built from a half-finished refresh. onCreate runs a refresh at once, so the fields are set
 * before any cell is asked for.
 */
package com.telnetro.ecal.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.telnetro.ecal.MergedEventDaysProvider;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.icons.AppPreferences;

import java.util.Arrays;

/**
 * The day grid of the month widget: six weeks from the week of this month's first day, with today
 * and the days that have events or tasks marked; a tapped day opens in the app.
 */
final class MonthDayGridFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Six weeks of seven days, enough for any month: 31 days plus at most 6 leading days is 37.
     */
    private static final int CELLS = 42;

    private final Context context;
    /**
     * One flag per cell; the index is the Julian day minus firstDay.
     */
    private final boolean[] eventDays = new boolean[CELLS];
    private int firstDay;
    private int today;
    private int month;
    private WidgetStyle style;

    MonthDayGridFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public synchronized void onDataSetChanged() {
        today = TimeProviderHolder.provider.getTodayJulianDay();
        final Time time = TimeProviderHolder.provider.getCurrentTime();
        time.setJulianDay(today);
        month = time.month;
        time.monthDay = 1;
        // normalize recomputes weekDay for the 1st, which the first-cell computation below needs.
        time.normalize(true);
        final int weekStart = AppPreferences.getInstance(context).getWeekStartIndex();
        // Steps back from the 1st to the nearest week start: with the 1st on weekDay 3 and
        // weekStart 1, (3 - 1 + 7) % 7 = 2, so the grid opens two days earlier; the +7 keeps the
        // result non-negative when weekDay is below weekStart.
        firstDay = Time.getJulianDay(time.toMillis(true), time.gmtoff) - (time.weekDay - weekStart + 7) % 7;

        // Cleared first so days flagged by the previous refresh don't stay marked.
        Arrays.fill(eventDays, false);
        final Uri uri = MergedEventDaysProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(firstDay))
                .appendPath(String.valueOf(firstDay + CELLS - 1)).build();
        final Cursor cursor = context.getContentResolver().query(uri, new String[] {"startDay", "endDay"}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Each range is clipped to the grid: one from firstDay - 3 to firstDay + 1
                    // marks only cells 0 and 1, so the index stays within 0..41.
                    final int last = Math.min(cursor.getInt(1), firstDay + CELLS - 1);
                    for (int day = Math.max(cursor.getInt(0), firstDay); day <= last; day++) {
                        eventDays[day - firstDay] = true;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        style = WidgetStyles.getMonthWidgetStyle(context);
    }

    @Override
    public synchronized RemoteViews getViewAt(int position) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final Resources res = context.getResources();
        final int day = firstDay + position;
        final Time time = TimeProviderHolder.provider.getCurrentTime();
        final long millis = TimeProviderHolder.provider.toMillis(day, time);

        final RemoteViews views = style.createRemoteViews(context, 4);
        views.setTextViewText(R.id.day_number, String.valueOf(time.monthDay));
        // Days of the months before and after are in the secondary colour.
        final int textColor = time.month == month
                ? WidgetStyles.resolveColor(res, prefs, "widget_text_color_primary", R.color.widget_text_primary, null)
                : WidgetStyles.resolveColor(res, prefs, "widget_text_color_secondary", R.color.widget_text_secondary, null);
        views.setTextColor(R.id.day_number, textColor);
        views.setInt(R.id.day_marker, "setBackgroundColor", textColor);
        views.setViewVisibility(R.id.day_marker, eventDays[position] ? View.VISIBLE : View.INVISIBLE);
        // Today's cell gets its own background colour; both choices share the same alpha
        // preference.
        views.setInt(R.id.day_cell, "setBackgroundColor", day == today
                ? WidgetStyles.resolveColor(res, prefs, "widget_cell_today_background_color",
                        R.color.widget_cell_today_background, "widget_cell_background_alpha")
                : WidgetStyles.resolveColor(res, prefs, "widget_cell_background_color",
                        R.color.widget_cell_background, "widget_cell_background_alpha"));
        // Only the day URI is set per cell; a fill-in intent is merged into the collection's
        // pending-intent template when the cell is tapped.
        views.setOnClickFillInIntent(R.id.day_cell,
                new Intent().setData(CalendarMonthAppWidgetListService.dayUri(millis)));
        return views;
    }

    @Override
    public int getCount() {
        return CELLS;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the cell positions, which stay stable because the grid always has 42 cells.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDestroy() {
    }
}
