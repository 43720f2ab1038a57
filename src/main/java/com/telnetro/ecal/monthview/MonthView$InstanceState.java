/*
 * Parcelable snapshot of a MonthView's selected cell index plus the superclass view state.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.telnetro.ecal.monthview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcelable class used by the {@link MonthView} to keep instance variables.
 */
public class MonthView$InstanceState implements Parcelable {

    /**
     * Parcelable part of the class.
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MonthView$InstanceState> CREATOR = new InstanceStateCreator();

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(this.selectedIndex);
        // The state is written after the index, and the reading constructor reads in this same
        // order.
        parcel.writeParcelable(this.superState, 0);
    }

    /**
     * Package-visible entry for InstanceStateCreator; the byte only picks this overload and its
     * value is ignored.
     */
    MonthView$InstanceState(final Parcel parcel, final byte ignored) {
        this(parcel);
    }

    private MonthView$InstanceState(final Parcel parcel) {
        this.selectedIndex = parcel.readInt();
        // A null class loader makes Parcel use its default loader for the nested state.
        this.superState = parcel.readParcelable(null);
    }

    Parcelable superState;
    int selectedIndex;

    public MonthView$InstanceState() {

    }
}
