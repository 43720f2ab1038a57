/*
 * Inflates a week-page day cell when no view is recycled and binds it to day firstJulianDay plus
 * position, with its events, today, weekend and other-month states, forecast and typeface.
 */
package com.telnetro.ecal.agendaview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;

import java.util.List;

final class WeekDayAdapter extends AgendaRangeAdapter {
    public WeekDayAdapter() { }

    @Override
    public final long getItemId(int position) {
        // Item ids equal positions, so they are unique only within one page.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.agenda_item_day_week, parent, false);
        }
        List<EventInfo> events = getEventsAt(position);
        int jd = position + firstJulianDay;
        AgendaDayView dayView = (AgendaDayView) convertView;
        dayView.setEvents(events);
        boolean isToday = isToday(jd);
        boolean isWeekend = isWeekend(jd);
        // The second flag is true on weekdays; other-month follows the anchor day's month and
        // year.
        dayView.setStates(isToday, !isWeekend, isWeekend, !isSameMonth(jd));
        dayView.update(jd, weatherData == null ? null : weatherData.get(jd));
        dayView.setTypeface(typeface);
        return convertView;
    }
}
