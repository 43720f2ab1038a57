package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for the Wear data layer's DataItem: the stored bytes under a wear:// URI.
 */
public interface DataItem {

    Uri getUri();

    byte[] getData();
}
