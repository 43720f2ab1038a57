package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for the Wear data layer's PutDataRequest: the path and bytes of a data item to put.
 */
public class PutDataRequest {

    private final Uri uri;
    private byte[] data;

    private PutDataRequest(Uri uri) {
        this.uri = uri;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(new Uri.Builder().scheme("wear").path(path).build());
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }
}
