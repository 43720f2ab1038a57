package com.telnetro.ecal.preferences;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds a {@link UserCalendar} from a parcel.
 */
final class UserCalendarCreator implements Parcelable.Creator<UserCalendar> {

    @Override
    public UserCalendar createFromParcel(Parcel parcel) {
        return new UserCalendar(parcel, (byte) 0);
    }

    @Override
    public UserCalendar[] newArray(int size) {
        return new UserCalendar[size];
    }
}
