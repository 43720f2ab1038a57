/*
 * For each placed list widget, onUpdate builds its RemoteViews from the list style and hands them
 * to AppWidgetManager. setFrame colours the title bar, body and texts from the shared preferences,
 * falling back to colour resources, and wires the settings button. setCollection binds a
 * collection view to CalendarMonthAppWidgetListService for one widget id and sets the click
 * template its rows fill in. Both helpers are static and take the view id, so they are not tied to
 * the list widget's own views.
 */
package com.telnetro.ecal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.preferences.WidgetColorsActivity;

/**
 * The list widget: the coming events under their days (events_list), in the colours of the widget
 * settings.
 */
public class CalendarAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every placed widget of this provider is built again, as the settings screen asks.
        for (int widgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()))) {
            // Each widget gets its own views, since the collection intent carries its id.
            appWidgetManager.updateAppWidget(widgetId, buildViews(context, widgetId));
        }
    }

    RemoteViews buildViews(Context context, int widgetId) {
        // The layout comes from the list widget style.
        final RemoteViews views = WidgetStyles.getListWidgetStyle(context).createRemoteViews(context, 0);
        setFrame(context, views);
        // Connects events_list to the service under this widget's id.
        setCollection(context, views, widgetId, R.id.events_list);
        // widget_empty is shown while the collection has no rows.
        views.setEmptyView(R.id.events_list, R.id.widget_empty);
        return views;
    }

    /** The title bar, the background and the settings button, in the colours of the settings. */
    static void setFrame(Context context, RemoteViews views) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final Resources res = context.getResources();
        // The background colours take an alpha preference key; the text colours below pass null
        // instead.
        views.setInt(R.id.widget_title_bar, "setBackgroundColor", WidgetStyles.resolveColor(res, prefs,
                "widget_title_bar_color", R.color.widget_title_bar, "widget_title_bar_alpha"));
        final int titleColor = WidgetStyles.resolveColor(res, prefs, "widget_text_color_title", R.color.widget_title_text, null);
        // The settings button uses the title's text colour.
        views.setTextColor(R.id.widget_title, titleColor);
        views.setTextColor(R.id.widget_settings, titleColor);
        views.setInt(R.id.widget_body, "setBackgroundColor", WidgetStyles.resolveColor(res, prefs,
                "widget_background_color", R.color.widget_background, "widget_background_alpha"));
        views.setTextColor(R.id.widget_empty, WidgetStyles.resolveColor(res, prefs,
                "widget_text_color_primary", R.color.widget_text_primary, null));
        // The button is shown unless the preference is set to false; it defaults to true.
        views.setViewVisibility(R.id.widget_settings,
                prefs.getBoolean("widgets_show_settings", true) ? View.VISIBLE : View.GONE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on each
        // build.
        views.setOnClickPendingIntent(R.id.widget_settings, PendingIntent.getActivity(context, 0,
                new Intent(context, WidgetColorsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** A collection that the list service fills; a tapped row opens its day or event in the app. */
    static void setCollection(Context context, RemoteViews views, int widgetId, int viewId) {
        // The intent's data differs per widget and view, so each collection gets its own factory.
        views.setRemoteAdapter(viewId, CalendarMonthAppWidgetListService.createIntent(context, widgetId, viewId));
        // The template for the rows; each row adds its data through setOnClickFillInIntent.
        final Intent open = new Intent(context, EcalActivity.class).setAction(Intent.ACTION_VIEW);
        views.setPendingIntentTemplate(viewId, PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
