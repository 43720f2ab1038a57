/*
 * Parcelable holding AgendaView's selection beside its superclass state. writeToParcel writes the
 * selection, then the super state, and the private constructor reads them back in that order.
 */
package com.telnetro.ecal.agendaview;

import android.os.Parcel;
import android.os.Parcelable;

public class InstanceState implements Parcelable {
    int selection;
    Parcelable superState;

    public static final Parcelable.Creator<InstanceState> CREATOR = new InstanceStateCreator();

    // Used by the creator to reach the private parcel constructor
    InstanceState(Parcel in, byte unused) {
        this(in);
    }

    public InstanceState() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selection);
        dest.writeParcelable(superState,0);
    }

    private InstanceState(Parcel in) {
        selection = in.readInt();
        // A null class loader makes readParcelable use the default one.
        superState =  in.readParcelable(null);
    }
}
