/*
 * Holds the data one list widget shows: event rows, day spans, section headers and the instant the
 * model was built. It also has a static helper that turns one day into an all-day event row.
 * Callers fill the lists after construction and read them by direct field access within the
 * package.
 */
package com.telnetro.ecal.widget;

import android.content.Context;
import android.provider.CalendarContract.Attendees;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.List;

class CalendarAppWidgetModel {

  private static final String TAG = CalendarAppWidgetModel.class
      .getSimpleName();

  final List<EventInfo> eventInfos;
  final int widgetId;
  String timeZone;
  boolean loaded;

  // Section related

  final List<Span> dayRanges;
  final List<SectionHeader> sections;

  // Context

  final Context context;

  // Time related

  final long nowMillis;

  // Constructor

  public CalendarAppWidgetModel(Context context, String timeZone, int widgetId) {
    // Read once at construction and kept final, so everything that reads the model sees one fixed
    // instant.
    nowMillis = TimeProviderHolder.provider.currentTimeMillis();
    final Time current = TimeProviderHolder.provider.parseTime(timeZone);
    current.setToNow();

    this.widgetId = widgetId;
    // These capacities are only starting sizes, and the lists grow past them.
    eventInfos = new ArrayList<EventInfo>(50);
    dayRanges = new ArrayList<Span>(50);
    sections = new ArrayList<SectionHeader>(8);
    this.context = context;
  }

  // Helpers

  static EventInfo buildEventInfo(Context context, int todayIndex, long id, long millis,
      int section, final String title, int widgetColor) {
    // Builds a one-day, all-day, accepted row in the widget color. With todayIndex 3, sections 3
    // and 2 leave the date text empty and hidden, while section 5 gets an abbreviated date range
    // from millis to millis plus one day.
    final EventInfo tmp = new EventInfo();
    final int visibility;
    final StringBuilder when = new StringBuilder();
    final long start = millis;
    final long end = start + DateUtils.DAY_IN_MILLIS;

    if (section == todayIndex || section + 1 == todayIndex) {
      visibility = View.GONE;
    } else {
      visibility = View.VISIBLE;
      when.append(DateUtils.formatDateRange(context, start, end,
          DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
    }

    tmp.id = id;
    tmp.startTime = start;
    tmp.endTime = end;
    tmp.allDay = true;
    tmp.when = when.toString();
    tmp.visibWhen = visibility;
    tmp.color = widgetColor;
    tmp.selfAttendeeStatus = Attendees.ATTENDEE_STATUS_ACCEPTED;

    // TextUtils.isEmpty treats null and "" alike, so both get the no_title string.
    if (TextUtils.isEmpty(title)) {
      tmp.title = context.getString(R.string.no_title);
    } else {
      tmp.title = title;
    }

    tmp.visibTitle = View.VISIBLE;
    // Rows built here never show a location line.
    tmp.visibWhere = View.GONE;
    return tmp;
  }

  @Override
  public String toString() {
    return "\nCalendarAppWidgetModel [eventInfos=" + eventInfos + "]";
  }
}
