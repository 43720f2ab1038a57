package com.telnetro.ecal.weekview;

import com.telnetro.ecal.CalendarInfo;
import com.telnetro.ecal.EventInfo;

import java.util.List;
import java.util.TimeZone;

/**
 * Event for the placeholder row. Only the package fields below vary; every other getter returns a
 * fixed value.
 */
final class PlaceholderEvent
implements EventInfo
{
    PlaceholderEvent(int minutes) {
        slot = minutes;
    }

    public final long getStartMillis() { return 0L; }
    /**
     * Every instance returns this same constant, so EventListAdapter.getItemId gives all
     * placeholders one id.
     */
    public final long getEndMillis() { return -9223372036854775798L; }
    public final boolean isDeclined() { return false; }
    public final String getEventTitle() { return ""; }
    public final int getEventId() { return slot; }
    /**
     * getLastModified and getOriginalId return startMillis and endMillis. EventListAdapter reads
     * these two getters as an event's start and end.
     */
    public final long getLastModified() { return startMillis; }
    public final long getOriginalId() { return endMillis; }
    /**
     * startMinute and endMinute surface as getStartDay and getEndDay, which the adapter uses for
     * getStartMinute and getSpan.
     */
    public final int getStartDay() { return startMinute; }
    public final int getEndDay() { return endMinute; }
    public final boolean isAllDay() { return allDay; }
    public final String getTimeZone() { return null; }
    public final int getEventColor() { return 0; }
    public final String getDescription() { return TimeZone.getDefault().getID(); }
    public final long getReminderTime() { return -1L; }
    public final boolean isSelected() { return false; }
    public final List<? extends CalendarInfo> getAttendees() { return null; }
    public final String getOrganizer() { return null; }
    public final String getSyncId() { return null; }
    public final boolean isRepeating() { return false; }
    public final boolean isPrivate() { return false; }
    public final String getContactEmail() { return null; }
    public final String getContactUrl() { return null; }
    public final String getCalendarName() { return null; }

    boolean allDay;
    int endMinute;
    int slot;
    long endMillis;
    long startMillis;
    int startMinute;
}
