package com.telnetro.ecal;

import java.util.List;

public interface EventInfo {
    long getStartMillis();

    long getEndMillis();

    boolean isDeclined();

    String getEventTitle();

    int getEventId();

    long getLastModified();

    long getOriginalId();

    /**
     * Julian day numbers. EventsAdapter lists the event on every day from start to end, both
     * inclusive.
     */
    int getStartDay();

    int getEndDay();

    boolean isAllDay();

    String getTimeZone();

    int getEventColor();

    String getDescription();

    long getReminderTime();

    boolean isSelected();

    List<? extends CalendarInfo> getAttendees();

    String getOrganizer();

    String getSyncId();

    boolean isRepeating();

    boolean isPrivate();

    String getContactEmail();

    String getContactUrl();

    String getCalendarName();
}
