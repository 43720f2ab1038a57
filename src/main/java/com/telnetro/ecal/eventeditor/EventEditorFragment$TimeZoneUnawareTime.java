package com.telnetro.ecal.eventeditor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;

import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.TimeZone;

/**
 * Wall-clock date and time fields; the month is 0-based as in Time. A zone is applied only when
 * converting to millis. All-day values convert at UTC midnight, and their hour and minute are
 * ignored.
 */
class EventEditorFragment$TimeZoneUnawareTime implements Parcelable {

    int minute;

    int hour;

    int monthDay;

    int month;

    int year;

    boolean allDay;

    /**
     * One Time object shared by every instance and mutated by every conversion, so these methods
     * must all run on one thread.
     */
    private static Time sharedTime = TimeProviderHolder.provider.newTime();

    public static final Parcelable.Creator<EventEditorFragment$TimeZoneUnawareTime> CREATOR
            = new TimeZoneUnawareTimeCreator();

    // used by the Parcelable creator
    EventEditorFragment$TimeZoneUnawareTime(Parcel in, byte unused) {
        this(in);
    }

    public EventEditorFragment$TimeZoneUnawareTime() {

    }

    /**
     * Reads in the same order writeToParcel writes: year, month, monthDay, hour, minute, allDay.
     */
    private EventEditorFragment$TimeZoneUnawareTime(Parcel in) {
        year = in.readInt();
        month = in.readInt();
        monthDay = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        allDay = in.readInt() == 1;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(monthDay);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(allDay ? 1 : 0);
    }

    /**
     * Marks the value all-day. Hour and minute keep their old values but are ignored by toMillis
     * and equals.
     */
    public final void setDate(int monthDay, int month, int year) {
        this.allDay = true;
        this.monthDay = monthDay;
        this.month = month;
        this.year = year;
    }

    public final void setDateTime(int minute, int hour,
            int monthDay, int month, int year) {
        this.minute = minute;
        this.hour = hour;
        this.monthDay = monthDay;
        this.month = month;
        this.year = year;
        this.allDay = false;
    }

    /**
     * A null zone means the device default. Seconds are always 0.
     */
    public final long toMillis(String timeZone) {
        if(allDay) {
            sharedTime.timezone = "UTC";
            sharedTime.set(monthDay, month, year);
        } else {
            // If the timezone is null we assume we have a floating time
            sharedTime.timezone = timeZone == null ? TimeZone.getDefault().getID() : timeZone;
            // always 0 seconds for this app.
            sharedTime.set(0, minute, hour, monthDay, month, year);
        }
        return sharedTime.toMillis(false);
    }

    /**
     * Uses only the date fields.
     */
    public final int getJulianDay() {
        sharedTime.set(monthDay, month, year);
        return TimeProviderHolder.provider.getJulianDay(sharedTime, /* ignoreDst: */ false);
    }

    /**
     * Forces the value to all-day; hour and minute are left unchanged.
     */
    public final void setJulianDay(int julianDay) {
        sharedTime.setJulianDay(julianDay);
        allDay = true;
        month = sharedTime.month;
        monthDay = sharedTime.monthDay;
        year = sharedTime.year;
    }

    /**
     * All-day millis are read in UTC. A non-midnight all-day time is truncated to midnight with a
     * warning.
     */
    public final void setFromMillis(long millis, boolean allDay, String timeZone) {
        String tzid;
        if(allDay) {
            tzid = "UTC";
        } else {
            tzid = timeZone;
        }
        sharedTime.timezone = tzid;
        sharedTime.set(millis);
        sharedTime.allDay = allDay;
        if (allDay
                && (sharedTime.minute != 0 || sharedTime.second != 0
                || sharedTime.hour != 0)) {
            Log.w("EventEditorFragment", "event time is invalid all day time; fixing..");
            sharedTime.second = sharedTime.minute = sharedTime.hour = 0;
        }
        sharedTime.normalize(false);
        this.allDay = allDay;
        this.minute = sharedTime.minute;
        this.hour = sharedTime.hour;
        this.monthDay = sharedTime.monthDay;
        this.month = sharedTime.month;
        this.year = sharedTime.year;
    }

    /**
     * For all-day values, hour and minute do not take part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventEditorFragment$TimeZoneUnawareTime that = (EventEditorFragment$TimeZoneUnawareTime) o;

        if (allDay != that.allDay) return false;
        if (monthDay != that.monthDay) return false;
        if (month != that.month) return false;
        if (year != that.year) return false;
        if (!allDay) {
            if (hour != that.hour) return false;
            if (minute != that.minute) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + month;
        result = 31 * result + monthDay;
        result = 31 * result + hour;
        result = 31 * result + minute;
        result = 31 * result + (allDay ? 1 : 0);
        return result;
    }

    public final void copyFrom(EventEditorFragment$TimeZoneUnawareTime time) {
        allDay = time.allDay;
        minute = time.minute;
        hour = time.hour;
        monthDay = time.monthDay;
        month = time.month;
        year = time.year;
    }

    /**
     * Strictly before: equal values return false, and an all-day value is never before another
     * value on the same date. For example, 10:30 is before 10:45 on the same date.
     */
    public final boolean isBefore(EventEditorFragment$TimeZoneUnawareTime time){
        boolean result = true;
        if (time.year != this.year) {
            result = this.year < time.year;
        } else if (time.month != this.month) {
            result = this.month  < time.month ;
        } else if (time.monthDay != this.monthDay) {
            result = this.monthDay  < time.monthDay ;
        } else if (this.allDay) {
            result = false;
        } else if (time.hour != this.hour) {
            result = this.hour  < time.hour ;
        } else if (this.minute >= time.minute) {
            result = false;
        }
        return result;
    }
    
    /**
     * Returns a new value converted from one zone to another; this instance is not changed.
     */
    public final EventEditorFragment$TimeZoneUnawareTime convertTimeZone(String from, String to) {
        long startTime = this.toMillis(from);
        Time inputTime = sharedTime;
        inputTime.timezone = from;
        inputTime.set(startTime);

        // set our converted timezone to the output time to start
        inputTime.switchTimezone(to);
        inputTime.normalize(false);
        EventEditorFragment$TimeZoneUnawareTime result = new EventEditorFragment$TimeZoneUnawareTime();
        result.allDay = inputTime.allDay;
        result.minute = inputTime.minute;
        result.hour = inputTime.hour;
        result.monthDay = inputTime.monthDay;
        result.month = inputTime.month;
        result.year = inputTime.year;
        return result;
    }
}
