/*
 * Builds the month widget's views: a styled frame, a title with the current month and year, then
 * the day grid and the event list bound as two collections of the same widget, the empty view
 * applying only to the event list.
 */
package com.telnetro.ecal.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.TimeProviderHolder;

/**
 * The month widget: this month's day grid (month_daygrid) over the coming events
 * (month_event_list), in the colours of the widget settings.
 */
public class CalendarMonthAppWidgetProvider extends CalendarAppWidgetProvider {

    @Override
    RemoteViews buildViews(Context context, int widgetId) {
        final RemoteViews views = WidgetStyles.getMonthWidgetStyle(context).createRemoteViews(context, 0);
        setFrame(context, views);
        // SHOW_DATE with NO_MONTH_DAY and SHOW_YEAR leaves just month and year, taken from the
        // provider's clock.
        views.setTextViewText(R.id.widget_title, DateUtils.formatDateTime(context,
                TimeProviderHolder.provider.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
        setCollection(context, views, widgetId, R.id.month_daygrid);
        setCollection(context, views, widgetId, R.id.month_event_list);
        views.setEmptyView(R.id.month_event_list, R.id.widget_empty);
        return views;
    }
}
