/*
 * Pairs a UserCalendar with its list position, id and display name, and orders such items by
 * display name using the shared collator in ChooseCalendarsActivity.
 */
package com.telnetro.ecal.preferences;

final class CalendarSortItem implements Comparable {

  final int position;

  final UserCalendar calendar;

  final long id;

  final String displayName;

  public static int SORT_KIND_FIRST = 0;
  public static int SORT_KIND_SECOND = 1;
  public static int SORT_KIND_THIRD = 2;

  CalendarSortItem(final int position, final UserCalendar calendar, final long id, final String displayName) {
    this.position = position;
    this.calendar = calendar;
    this.id = id;
    this.displayName = displayName;
  }

  public final int compareTo(final Object o) {
    CalendarSortItem other = (CalendarSortItem) o;
    // Collator order follows locale rules rather than raw character codes.
    return ChooseCalendarsActivity.collator.compare(this.displayName, other.displayName);
  }
}
