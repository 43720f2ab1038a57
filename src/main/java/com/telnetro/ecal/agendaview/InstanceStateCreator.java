package com.telnetro.ecal.agendaview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds AgendaView InstanceState objects from a Parcel and creates arrays of them.
 */
final class InstanceStateCreator implements Parcelable.Creator {
    InstanceStateCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return new InstanceState(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new InstanceState[size];
    }
}
