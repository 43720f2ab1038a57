package com.telnetro.ecal.preferences;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link UserCalendar} that was fetched from the system.
 *
 */
public class UserCalendar implements Parcelable {
    /** The calendar id. */
    public long calendarId;
    /** The access level. */
    public int accessLevel;
    /** The account name. */
    public String accountName;
    /** The display name of the calendar. */
    public String displayName;
    /** The name of the type of account. */
    public String accountType;
    /** The timezone this calendar is in. */
    public String timeZone;
    /** The name of the account which is an owner of this calendar. */
    public String ownerAccount;
    /** The color index. */
    public int colorIndex;
    /** The key of the color used. */
    public String colorKey;
    /** Whether events in this calendar should be synched to the device. */
    public boolean syncEvents;
    /** The color of this calendar. */
    public String color;
    /** The name of this calendar. */
    public String name;
    /** Whether this calendar is visible to the user; not written to a {@link Parcel}. */
    public boolean visible;

    /**
     * Creates a calendar from a {@link Parcel}; used by the {@link #CREATOR}.
     *
     * @param in the {@link Parcel} to read values from.
     * @param marker unused.
     */
    UserCalendar(Parcel in, byte marker) {
        // The marker only gives this constructor a signature different from the private one.
        this(in);
    }

    /**
     * Creates an empty calendar.
     */
    public UserCalendar() { }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the contract with the Parcel constructor. visible is not written, so it
        // comes back false after unparceling.
        out.writeLong(calendarId);
        out.writeInt(accessLevel);
        out.writeString(accountName);
        out.writeString(displayName);
        out.writeString(accountType);
        out.writeString(timeZone);
        out.writeString(ownerAccount);
        out.writeInt(colorIndex);
        out.writeString(colorKey);
        // Stored as 1 or 0. The reader treats only 1 as true.
        out.writeInt(syncEvents ? 1 : 0);
        out.writeString(color);
        out.writeString(name);
    }

    /**
     * Creates a calendar from the values in a {@link Parcel}.
     *
     * @param in the {@link Parcel} to read values from.
     */
    private UserCalendar(Parcel in) {
        // The read order must mirror writeToParcel field by field. A mismatch shifts every later
        // value.
        calendarId = in.readLong();
        accessLevel = in.readInt();
        accountName = in.readString();
        displayName = in.readString();
        accountType = in.readString();
        timeZone = in.readString();
        ownerAccount = in.readString();
        colorIndex = in.readInt();
        colorKey = in.readString();
        syncEvents = in.readInt() == 1;
        color = in.readString();
        name = in.readString();
    }

    /**
     * {@inheritDoc}
     */
    public static final Parcelable.Creator<UserCalendar> CREATOR = new UserCalendarCreator();
}
