/*
 * Holds one feed address, read by the sync adapter's POST.
 */
package com.telnetro.ecal.iapsync;

public final class SyncUrl {
    String url;

    public SyncUrl(String url) {
        this.url = url;
    }
}
