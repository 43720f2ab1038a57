/*
 * Adapts one task to the calendar's EventInfo interface so it can be shown beside events. It
 * always reports all-day and never recurring, declined, read-only or with attendees, and
 * getInstanceId always returns -1. Getters with no task counterpart either return fixed values or
 * throw UnsupportedOperationException. Its fields are public and filled in directly, and the
 * nested Builder holds one row's raw values until the event is made.
 */
package com.telnetro.ecal.task;

import android.text.format.Time;

import com.telnetro.ecal.CalendarInfo;
import com.telnetro.ecal.EventInfo;

import java.util.Date;
import java.util.List;

public final class TaskEvent implements EventInfo {

    public long startMillis;
    public long endMillis;

    public long id;
    public String title;
    public String location;
    public String description;

    public int startJulianDay;
    public int endJulianDay;

    public String calendarName;
    public int color;

    public final long getId() {
        return this.id;
    }

    public final long getInstanceId() {
        // Tasks have no instance rows, so -1 stands for none.
        return -1L;
    }

    public final boolean isDeclined() {
        return false;
    }

    public final String getEventTitle() {
        return this.title;
    }

    public final int getColor() {
        return this.color;
    }

    public final int getTravelTime() {
        return 0;
    }

    public final boolean hasAttendees() {
        return false;
    }

    public final long getEndMillis() {
        return this.endMillis;
    }

    public final int getStartDay() {
        return this.startJulianDay;
    }

    public final int getEndDay() {
        return this.endJulianDay;
    }

    public final boolean isAllDay() {
        return true;
    }

    public final String getRrule() {
        // Throws, so callers must check isRecurring, which is always false, before asking for a
        // rule.
        throw new UnsupportedOperationException("getRrule on TaskEvent");
    }

    public final String getDescription() {
        // Reads the location field, while the description field is returned by getSyncId instead.
        return this.location;
    }

    public final String getTimeZone() {
        throw new UnsupportedOperationException("getTimeZone on TaskEvent");
    }

    public final List<? extends CalendarInfo> getAttendees() {
        return null;
    }

    public final String getCalendarDisplayName() {
        return this.calendarName;
    }

    public final String getLocation() {
        return null;
    }

    public final long getCalendarId() {
        // Throws, so code handling mixed events and tasks must not ask a task for its calendar id.
        throw new UnsupportedOperationException("getCalendarId on TaskEvent");
    }

    public final boolean isReadOnly() {
        return false;
    }

    public final boolean isRecurring() {
        return false;
    }

    public final long getStartMillis() {
        return this.startMillis;
    }

    public final String getSyncId() {
        return this.description;
    }

    public final String getTaggedDescription() {
        return null;
    }

    /**
     * Gives the start of the given day in time's own zone: Time.set with day, month and year
     * zeroes the clock fields, and month counts from 0. toMillis(true) ignores the isDst flag and
     * works out daylight saving from the zone. The passed Time object is overwritten.
     */
    public static long dateToMillis(int monthDay, int month, int year, Time time) {
        time.set(monthDay, month, year);
        return time.toMillis(true);
    }

    /**
     * The values of one task row; EventLoaderHelper.loadTasks builds the TaskEvent from them, once.
     */
    public static final class Builder {
        public long id;
        public String label;
        public String title;
        public String location;
        public String description;
        public String calendarName;
        public int color;
        public int dueJulianDay;
        public boolean built;
    }

    /**
     * Prints both the raw millis and Date forms; the Date text uses the JVM's default time zone.
     */
    public final String toString() {
        return "TaskEvent{mId=" + this.id + ", mTitle=\'" + this.title + '\'' + ", mCalendarName=\'" + this.calendarName + '\'' + ", mStartMillis=" + this.startMillis + ", mEndMillis=" + this.endMillis + ", mStartJulianDay=" + this.startJulianDay + ", mEndJulianDay=" + this.endJulianDay + ", startTime=" + new Date(this.startMillis).toString() + ", endTime=" + new Date(this.endMillis).toString() + '}';
    }
}
