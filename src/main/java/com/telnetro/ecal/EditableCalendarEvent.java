/*
 * Keeps every column of an event as a public mutable field that the loaders fill and the editor
 * changes in place, and answers the EventInfo getters from those same fields. Parcelable support
 * lets an event travel between components, and the copy constructor reuses it to make a deep copy.
 * The static converters turn an event into provider rows: one Events row, plus one row per
 * reminder and per attendee. getChangedValues builds two Events rows, one from the unedited copy
 * and one from the edited event, and keeps only the columns that differ, so an update touches just
 * those columns.
 */
package com.telnetro.ecal;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.util.EventUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One calendar event (or one instance of it) as the loaders read it and the editor changes it.
 */
public class EditableCalendarEvent implements EventInfo, Parcelable {

    /**
     * The platform looks up this public static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<EditableCalendarEvent> CREATOR = new EditableCalendarEventCreator();

    public long id;
    public long calendarId;
    public long instanceId;
    /**
     * Non-zero marks this event as an exception instance (see isException), so 0 means it is not
     * one.
     */
    public long originalId;
    public long originalInstanceTime;
    public long dtStart;
    public long dtEnd;
    public int calendarAccessLevel;
    public int status;
    /** Privacy index 0..2. */
    public int accessLevel;
    public int selfAttendeeStatus;
    public int availability;
    /** -20004001 stands for the calendar's colour. */
    public int color = -20004001;
    public int startDay;
    public int endDay;
    /** Minutes. */
    public int travelTime;
    public int tagId;
    public int guestsCanModify;
    public String title;
    public String timezone;
    public String syncId;
    public String calendarDisplayName;
    /** The stored description, with the travel time, attachments and tag written into it. */
    public String description;
    /** The description without the generated text: what the user wrote. */
    public String notes;
    public String location;
    public String organizer;
    public String ownerAccount;
    public String rrule;
    public String rdate;
    public String calendarTimezone;
    public String duration;
    public String uid;
    public boolean allDay;
    public boolean guestsCanInviteOthers;
    public boolean guestsCanSeeGuests;
    public boolean hasAlarm;
    public boolean hasAttendeeData;
    public int[] allowedAvailability = {};
    /**
     * Null and an empty array both count as having no attachments in hasAttachments.
     */
    public String[] attachmentUrls;
    /**
     * Both lists start empty rather than null, so hasAttendees and the converters can call isEmpty
     * and size on a new event. read replaces them with new lists built from the parcel.
     */
    public List<Attendee> attendees = new ArrayList<>();
    public List<Reminder> reminders = new ArrayList<>();
    /**
     * Not parceled: read leaves it null, and only the copy constructor carries it over, as a
     * shared reference.
     */
    public ApiCacheEntry calendar;

    public EditableCalendarEvent() {
    }

    /**
     * Deep copy by writing the other event into a Parcel and reading it back, so every parceled
     * field, including the arrays and the attendee and reminder lists, is rebuilt as new objects
     * that the editor can change without touching the other event. The parcel must be rewound to
     * position 0 first, because writing leaves it at the end.
     */
    public EditableCalendarEvent(EditableCalendarEvent other) {
        Parcel parcel = Parcel.obtain();
        other.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        read(parcel);
        // Returns the parcel to the pool. It must come after read has taken every value.
        parcel.recycle();
        calendar = other.calendar;
    }

    public EditableCalendarEvent(Parcel in) {
        read(in);
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side without the other shifts every later value. Booleans travel
     * as ints, and any non-zero value reads as true.
     */
    private void read(Parcel in) {
        id = in.readLong();
        calendarId = in.readLong();
        instanceId = in.readLong();
        originalId = in.readLong();
        originalInstanceTime = in.readLong();
        dtStart = in.readLong();
        dtEnd = in.readLong();
        calendarAccessLevel = in.readInt();
        status = in.readInt();
        accessLevel = in.readInt();
        selfAttendeeStatus = in.readInt();
        availability = in.readInt();
        color = in.readInt();
        startDay = in.readInt();
        endDay = in.readInt();
        travelTime = in.readInt();
        tagId = in.readInt();
        guestsCanModify = in.readInt();
        title = in.readString();
        timezone = in.readString();
        syncId = in.readString();
        calendarDisplayName = in.readString();
        description = in.readString();
        notes = in.readString();
        location = in.readString();
        organizer = in.readString();
        ownerAccount = in.readString();
        rrule = in.readString();
        rdate = in.readString();
        calendarTimezone = in.readString();
        duration = in.readString();
        uid = in.readString();
        allDay = in.readInt() != 0;
        guestsCanInviteOthers = in.readInt() != 0;
        guestsCanSeeGuests = in.readInt() != 0;
        hasAlarm = in.readInt() != 0;
        hasAttendeeData = in.readInt() != 0;
        // These array readers give back null when null was written, so attachmentUrls can come
        // back null and allowedAvailability can too.
        allowedAvailability = in.createIntArray();
        attachmentUrls = in.createStringArray();
        attendees = in.createTypedArrayList(Attendee.CREATOR);
        reminders = in.createTypedArrayList(Reminder.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(calendarId);
        dest.writeLong(instanceId);
        dest.writeLong(originalId);
        dest.writeLong(originalInstanceTime);
        dest.writeLong(dtStart);
        dest.writeLong(dtEnd);
        dest.writeInt(calendarAccessLevel);
        dest.writeInt(status);
        dest.writeInt(accessLevel);
        dest.writeInt(selfAttendeeStatus);
        dest.writeInt(availability);
        dest.writeInt(color);
        dest.writeInt(startDay);
        dest.writeInt(endDay);
        dest.writeInt(travelTime);
        dest.writeInt(tagId);
        dest.writeInt(guestsCanModify);
        dest.writeString(title);
        dest.writeString(timezone);
        dest.writeString(syncId);
        dest.writeString(calendarDisplayName);
        dest.writeString(description);
        dest.writeString(notes);
        dest.writeString(location);
        dest.writeString(organizer);
        dest.writeString(ownerAccount);
        dest.writeString(rrule);
        dest.writeString(rdate);
        dest.writeString(calendarTimezone);
        dest.writeString(duration);
        dest.writeString(uid);
        dest.writeInt(allDay ? 1 : 0);
        dest.writeInt(guestsCanInviteOthers ? 1 : 0);
        dest.writeInt(guestsCanSeeGuests ? 1 : 0);
        dest.writeInt(hasAlarm ? 1 : 0);
        dest.writeInt(hasAttendeeData ? 1 : 0);
        dest.writeIntArray(allowedAvailability);
        dest.writeStringArray(attachmentUrls);
        dest.writeTypedList(attendees);
        dest.writeTypedList(reminders);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isRecurring() {
        // A null or empty rrule both mean the event does not recur.
        return !TextUtils.isEmpty(rrule);
    }

    public boolean isException() {
        return originalId != 0;
    }

    public boolean hasAttachments() {
        // For example, null gives false, an empty array gives false, and one URL gives true.
        return attachmentUrls != null && attachmentUrls.length > 0;
    }

    /**
     * The Events row of the event, as the provider takes it: a recurring event has no end time,
     * its DURATION gives the length of each instance; any other has DTEND and no DURATION. The
     * UID of an imported event goes to SYNC_DATA1, which only a sync adapter may write.
     */
    public static ContentValues toEventValues(EditableCalendarEvent e) {
        // An event repeats when either a recurrence rule or a list of recurrence dates is present.
        // This choice decides below whether the row gets DTEND or DURATION.
        boolean repeats = !TextUtils.isEmpty(e.rrule) || !TextUtils.isEmpty(e.rdate);
        // When dtEnd is 0, the end is derived from the duration: parseDuration's result is
        // multiplied by 1000 and added to the millisecond start. For example, start 1,000,000 and
        // a parsed 3600 give end 4,600,000.
        long end = e.dtEnd != 0 ? e.dtEnd : e.dtStart + EventUtils.parseDuration(e.duration) * 1000;
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, e.calendarId);
        values.put(Events.TITLE, e.title);
        values.put(Events.DESCRIPTION, e.description);
        values.put(Events.EVENT_LOCATION, e.location);
        values.put(Events.DTSTART, e.dtStart);
        // A repeating event gets a null DTEND, and any other event gets the given or derived end.
        values.put(Events.DTEND, repeats ? null : (Long) end);
        // For a repeating event, the stored duration string is used when there is one. Otherwise a
        // duration is computed from the start to the derived end. A non-repeating event gets null
        // here.
        values.put(Events.DURATION, !repeats ? null : e.duration != null ? e.duration : EventUtils.toIsoDuration(e.dtStart, end));
        values.put(Events.EVENT_TIMEZONE, e.timezone);
        values.put(Events.ALL_DAY, e.allDay ? 1 : 0);
        values.put(Events.RRULE, e.rrule);
        values.put(Events.RDATE, e.rdate);
        values.put(Events.AVAILABILITY, e.availability);
        values.put(Events.ACCESS_LEVEL, e.accessLevel);
        values.put(Events.GUESTS_CAN_MODIFY, e.guestsCanModify);
        // Written as 1 for every event this builds.
        values.put(Events.HAS_ATTENDEE_DATA, 1);
        // When color holds the default value, EVENT_COLOR is left out entirely rather than
        // written. getChangedValues therefore sees it as a missing key and clears it.
        if (e.color != -20004001) {
            values.put(Events.EVENT_COLOR, e.color);
        }
        // SYNC_DATA1 is likewise left out when there is no uid, so an edit that drops the uid
        // clears the column.
        if (e.uid != null) {
            values.put(Events.SYNC_DATA1, e.uid);
        }
        return values;
    }

    public static ContentValues[] toReminderValues(EditableCalendarEvent e) {
        // One row per reminder, in list order, with only the minutes and method columns set. An
        // empty list gives an empty array.
        ContentValues[] result = new ContentValues[e.reminders.size()];
        for (int i = 0; i < result.length; i++) {
            Reminder reminder = e.reminders.get(i);
            result[i] = new ContentValues();
            result[i].put(Reminders.MINUTES, reminder.minutes);
            result[i].put(Reminders.METHOD, reminder.method);
        }
        return result;
    }

    public static ContentValues[] toAttendeeValues(EditableCalendarEvent e) {
        // One row per attendee, in list order, with the name, email, type and status columns. An
        // empty list gives an empty array.
        ContentValues[] result = new ContentValues[e.attendees.size()];
        for (int i = 0; i < result.length; i++) {
            Attendee attendee = e.attendees.get(i);
            result[i] = new ContentValues();
            result[i].put(Attendees.ATTENDEE_NAME, attendee.name);
            result[i].put(Attendees.ATTENDEE_EMAIL, attendee.email);
            result[i].put(Attendees.ATTENDEE_TYPE, attendee.type);
            result[i].put(Attendees.ATTENDEE_STATUS, attendee.status);
        }
        return result;
    }

    /**
     * The Events columns whose values differ between the two events, with the edited values.
     */
    public static ContentValues getChangedValues(EditableCalendarEvent original, EditableCalendarEvent edited) {
        // Both rows come from toEventValues, so the comparison covers exactly the columns an
        // insert would write, with the same value types on both sides.
        ContentValues before = toEventValues(original);
        ContentValues after = toEventValues(edited);
        // Starts from every edited column, then drops those whose values did not change.
        ContentValues changed = new ContentValues(after);
        for (String key : after.keySet()) {
            // Objects.equals treats two nulls as equal and compares boxed numbers by value. For
            // example, DTEND null on both sides of a repeating event, or DTSTART 5000 on both
            // sides, is removed.
            if (Objects.equals(before.get(key), after.get(key))) {
                changed.remove(key);
            }
        }
        // An event that stops repeating gets its end time from the start that the editor shows.
        if (before.get(Events.DURATION) != null && after.get(Events.DURATION) == null) {
            // This adds DTSTART back even when the loop above removed it as unchanged.
            changed.put(Events.DTSTART, edited.dtStart);
        }
        // Only the optional columns, EVENT_COLOR and SYNC_DATA1, can be in before but not in
        // after. Putting them as null makes the update clear them. For example, an event whose
        // colour was reset to the default gets EVENT_COLOR set to null.
        for (String key : before.keySet()) {
            if (!after.containsKey(key)) {
                changed.putNull(key);
            }
        }
        return changed;
    }

    public long getId() {
        return id;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public boolean isDeclined() {
        return selfAttendeeStatus == Attendees.ATTENDEE_STATUS_DECLINED;
    }

    public String getEventTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public long getStartMillis() {
        return dtStart;
    }

    public long getEndMillis() {
        // Returns the raw dtEnd, not the end that toEventValues derives from the duration when
        // dtEnd is 0.
        return dtEnd;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getEndDay() {
        return endDay;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getDescription() {
        return description;
    }

    public int getTravelTime() {
        return travelTime;
    }

    public String getTimeZone() {
        return timezone;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public boolean hasAttendees() {
        return !attendees.isEmpty();
    }

    public List<? extends CalendarInfo> getAttendees() {
        return attendees;
    }

    public String getCalendarDisplayName() {
        return calendarDisplayName;
    }

    public String getLocation() {
        return location;
    }

    /** Read-only: the calendar's access level is below 400, as ApiCacheEntry.isEditable has it. */
    public boolean isReadOnly() {
        return calendarAccessLevel < 400;
    }

    public String getSyncId() {
        return syncId;
    }

    public String getRrule() {
        return rrule;
    }

    public String getTaggedDescription() {
        // Returns the same field as getDescription, generated text included.
        return description;
    }

    /**
     * A guest of the event.
     */
    public static class Attendee implements CalendarInfo, Parcelable {

        public static final Parcelable.Creator<Attendee> CREATOR = new AttendeeCreator();

        public long id;
        public String name;
        public String email;
        public String organizer;
        public int type;
        public int status;
        /** The contact of the email, or null. */
        public Uri lookupUri;

        public Attendee() {
        }

        /**
         * Reads in writeToParcel's order. Passing Uri's class loader lets readParcelable find
         * Uri's creator, and a null lookupUri written on one side reads back as null.
         */
        public Attendee(Parcel in) {
            id = in.readLong();
            name = in.readString();
            email = in.readString();
            organizer = in.readString();
            type = in.readInt();
            status = in.readInt();
            lookupUri = in.readParcelable(Uri.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(email);
            dest.writeString(organizer);
            dest.writeInt(type);
            dest.writeInt(status);
            dest.writeParcelable(lookupUri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getName() {
            return name;
        }

        public boolean matchesEmail(String target) {
            // TextUtils.equals treats two nulls as equal, so an attendee without an email matches
            // a null target.
            return TextUtils.equals(email, target);
        }

        public String getOrganizer() {
            return organizer;
        }

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public String getEmail() {
            return email;
        }

        public Uri getUri() {
            return lookupUri;
        }
    }

    public static class Reminder implements Parcelable {

        public static final Parcelable.Creator<Reminder> CREATOR = new ReminderCreator();

        public long id;
        public int method;
        public int minutes;

        public Reminder() {
        }

        /**
         * Only the minutes are set here; method stays 0 until it is assigned.
         */
        public Reminder(int minutes) {
            this.minutes = minutes;
        }

        /**
         * Must read id, method and minutes in the order writeToParcel writes them.
         */
        public Reminder(Parcel in) {
            id = in.readLong();
            method = in.readInt();
            minutes = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeInt(method);
            dest.writeInt(minutes);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
