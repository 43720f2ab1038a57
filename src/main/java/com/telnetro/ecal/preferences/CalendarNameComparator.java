package com.telnetro.ecal.preferences;

import java.util.Comparator;

/**
 * Orders calendars by name with the shared collator.
 */
final class CalendarNameComparator implements Comparator<UserCalendar> {

    CalendarNameComparator(CalendarListAdapter adapter) {
    }

    @Override
    public int compare(UserCalendar first, UserCalendar second) {
        return ChooseCalendarsActivity.collator.compare(first.name, second.name);
    }
}
