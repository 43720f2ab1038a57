package com.telnetro.ecal.skuprovider;

/**
 * One row of the syncdata table: a subscribed calendar feed and when it was last synced.
 */
public final class Sku {

    public final long id;
    public final String name;
    public final String url;
    public final long lastSync;
    /** Seconds between syncs. */
    public final long interval;

    public Sku(long id, String name, String url, long lastSync, long interval) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.lastSync = lastSync;
        this.interval = interval;
    }
}
