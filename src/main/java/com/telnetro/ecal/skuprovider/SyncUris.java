/*
 * Gives the sync provider's content uri a second static name.
 */
package com.telnetro.ecal.skuprovider;

import android.net.Uri;

public final class SyncUris {
    public static Uri syncUri = SkuSyncProvider.contentUri;
}
