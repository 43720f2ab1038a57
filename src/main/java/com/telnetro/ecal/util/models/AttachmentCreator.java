/*
 * Parcelable.Creator for Attachment that rebuilds instances through the package-private Parcel
 * constructor and allocates typed arrays.
 */
package com.telnetro.ecal.util.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AttachmentCreator implements Parcelable.Creator<Attachment> {
    @Override
    public final Attachment createFromParcel(final Parcel source) {
        return new Attachment(source);
    }

    @Override
    public final Attachment[] newArray(final int size) {
        return new Attachment[size];
    }
}
