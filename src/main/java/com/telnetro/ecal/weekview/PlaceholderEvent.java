/*
 * Minimal EventInfo whose times, days and all-day flag come from package fields that week view
 * code sets directly. Every other accessor returns a fixed value such as null, false, 0, -1 or an
 * empty title. The adapter compares against it by identity and type to give it its own view.
 */
package com.telnetro.ecal.weekview;

import com.telnetro.ecal.CalendarInfo;
import com.telnetro.ecal.EventInfo;

import java.util.List;
import java.util.TimeZone;

final class PlaceholderEvent
implements EventInfo
{
    PlaceholderEvent(int minutes) {
        // The constructor argument is stored in slot and comes back out through getColor.
        slot = minutes;
    }

    public final long getId() { return 0L; }
    public final long getInstanceId() { return -9223372036854775798L; }
    public final boolean isDeclined() { return false; }
    public final String getEventTitle() { return ""; }
    public final int getColor() { return slot; }
    public final long getStartMillis() { return startMillis; }
    public final long getEndMillis() { return endMillis; }
    /**
     * startMinute and endMinute surface as getStartDay and getEndDay, which the adapter hands to
     * the all-day strip as the item's days.
     */
    public final int getStartDay() { return startMinute; }
    public final int getEndDay() { return endMinute; }
    public final boolean isAllDay() { return allDay; }
    public final String getDescription() { return null; }
    /**
     * Zero travel time means the adapter never shifts its start or end.
     */
    public final int getTravelTime() { return 0; }
    /**
     * Resolved per call from the current default zone.
     */
    public final String getTimeZone() { return TimeZone.getDefault().getID(); }
    public final long getCalendarId() { return -1L; }
    public final boolean hasAttendees() { return false; }
    public final List<? extends CalendarInfo> getAttendees() { return null; }
    public final String getCalendarDisplayName() { return null; }
    public final String getLocation() { return null; }
    public final boolean isReadOnly() { return false; }
    public final boolean isRecurring() { return false; }
    public final String getSyncId() { return null; }
    public final String getRrule() { return null; }
    public final String getTaggedDescription() { return null; }

    /**
     * Feeds isAllDay, so the adapter's isMultiDay and getJulianMillis follow it. It defaults to
     * false.
     */
    boolean allDay;
    int endMinute;
    int slot;
    long endMillis;
    long startMillis;
    int startMinute;
}
