/*
 * Rebuilds MonthView$InstanceState objects from a Parcel and allocates typed arrays of them when
 * the Parcelable framework asks.
 */
package com.telnetro.ecal.monthview;

import android.os.Parcel;
import android.os.Parcelable;

final class InstanceStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new MonthView$InstanceState(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(final int capacity) {
        return new MonthView$InstanceState[capacity];
    }
}
