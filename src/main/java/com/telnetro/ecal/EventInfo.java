/*
 * Read-only view of one event as the events list uses it. getStartDay and getEndDay give the
 * Julian days that decide which day rows the event appears in. The remaining getters supply time,
 * title, calendar, attendee and recurrence details.
 */
package com.telnetro.ecal;

import java.util.List;

public interface EventInfo {
    long getId();

    long getInstanceId();

    boolean isDeclined();

    String getEventTitle();

    int getColor();

    long getStartMillis();

    long getEndMillis();

    int getStartDay();

    int getEndDay();

    boolean isAllDay();

    String getDescription();

    int getTravelTime();

    String getTimeZone();

    long getCalendarId();

    boolean hasAttendees();

    List<? extends CalendarInfo> getAttendees();

    String getCalendarDisplayName();

    String getLocation();

    boolean isReadOnly();

    boolean isRecurring();

    String getSyncId();

    String getRrule();

    String getTaggedDescription();
}
