/*
 * Shows the widget preference screen and keeps placed widgets in step with it. A change to any key
 * in the default shared preferences refreshes both the month widget and the event list widget:
 * each gets an update broadcast with its ids, plus a data-changed notice for its collection views.
 * The reset preference removes the widget keys, refreshes once and finishes the activity.
 */
package com.telnetro.ecal.preferences;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telnetro.ecal.R;
import com.telnetro.ecal.widget.CalendarAppWidgetProvider;
import com.telnetro.ecal.widget.CalendarMonthAppWidgetProvider;

import java.util.Arrays;

public final class WidgetPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

  private Context context;
  private AppWidgetManager appWidgetManager;
  SharedPreferences preferences;
  /**
   * Keys cleared by the reset preference; keys not listed here keep their values.
   */
  private static final String[] WIDGET_PREFERENCE_KEYS = {
      "widget_text_color_primary",
      "widgets_show_settings",
      "widget_text_color_secondary",
      "widget_title_bar_color",
      "widget_title_bar_alpha",
      "widget_text_color_title",
      "widget_background_color",
      "widget_background_alpha",
      "widget_day_line_text_color",
      "widget_day_line_background_color",
      "widget_day_line_alpha",
      "widget_cell_background_color",
      "widget_cell_today_background_color",
      "widget_cell_background_alpha"
  };

  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity().getApplicationContext();
    appWidgetManager = AppWidgetManager.getInstance(getActivity());
    addPreferencesFromResource(R.xml.prefs_widgets);
    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Registered here and unregistered in onDestroy, so refreshes run only while the fragment
    // exists.
    preferences.registerOnSharedPreferenceChangeListener(this);

    this.findPreference("reset_defaults").setOnPreferenceClickListener(this);
  }

  private void refreshWidgets(final Class<?> widgetClass) {
    // broadcast a widget change
    final int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClass));
    // When no widgets of this class are placed, nothing is sent; for example, an ids array of
    // length 0 skips both the broadcast and the notices.
    if (!(ids == null || ids.length == 0)) {
      Log.d("WidgetColorsActivity", "sending update for widget ids " + Arrays.toString(ids) + " and class: " + widgetClass.getSimpleName());
      final Intent intent = new Intent(context, widgetClass);
      intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
      context.sendBroadcast(intent);
      // The month widget has two collection views, the event list and the day grid, and both are
      // told their data changed so their RemoteViews factories reload.
      if (widgetClass == CalendarMonthAppWidgetProvider.class) {
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.month_event_list);
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.month_daygrid);
      } else if (widgetClass == CalendarAppWidgetProvider.class) {
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.events_list);
      }
    }
  }

  public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
    refreshWidgets(CalendarMonthAppWidgetProvider.class);
    refreshWidgets(CalendarAppWidgetProvider.class);
  }

  public final void onDestroy() {
    super.onDestroy();
    preferences.unregisterOnSharedPreferenceChangeListener(this);
  }

  public final boolean onPreferenceClick(final Preference preference) {
    // Unregistering first keeps onSharedPreferenceChanged from refreshing during the removals; a
    // single pair of refreshes follows below.
    preferences.unregisterOnSharedPreferenceChangeListener(this);
    final SharedPreferences.Editor editor = preferences.edit();
    for (final String key : WIDGET_PREFERENCE_KEYS) {
      editor.remove(key);
    }
    editor.apply();
    preferences.registerOnSharedPreferenceChangeListener(this);
    refreshWidgets(CalendarMonthAppWidgetProvider.class);
    refreshWidgets(CalendarAppWidgetProvider.class);
    // Closes the hosting activity after the reset; returning true marks the click as handled.
    getActivity().finish();
    return true;
  }
}
