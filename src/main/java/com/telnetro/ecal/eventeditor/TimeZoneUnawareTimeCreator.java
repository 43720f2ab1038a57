/*
 * Rebuilds TimeZoneUnawareTime values from a Parcel and makes arrays of them, as
 * Parcelable.Creator requires.
 */
package com.telnetro.ecal.eventeditor;

import android.os.Parcel;
import android.os.Parcelable;

final class TimeZoneUnawareTimeCreator implements Parcelable.Creator {
    @Override
    public final EventEditorFragment.TimeZoneUnawareTime createFromParcel(Parcel parcel) {
        return new EventEditorFragment.TimeZoneUnawareTime(parcel, (byte) 0);
    }

    @Override
    public final EventEditorFragment.TimeZoneUnawareTime[] newArray(int i) {
        // Returns an array of i null slots for the framework to fill.
        return new EventEditorFragment.TimeZoneUnawareTime[i];
    }
}
