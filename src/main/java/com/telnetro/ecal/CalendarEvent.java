/*
 * Holds one watch-side event as immutable values copied out of a DataMap. fromDataMap is the only
 * way to build one, and the getters return the copied fields unchanged.
 */
package com.telnetro.ecal;

import com.google.android.gms.wearable.DataMap;

/**
 * An event as the watch gets it from the handheld: one entry of the "/send_events" data item,
 * under the keys that wearable.WearEventLoader writes.
 */
public final class CalendarEvent {

    private final long eventId;
    private final String title;
    private final String location;
    private final long start;
    private final long end;
    private final int eventColor;

    private CalendarEvent(long eventId, String title, String location, long start, long end, int eventColor) {
        this.eventId = eventId;
        this.title = title;
        this.location = location;
        this.start = start;
        this.end = end;
        this.eventColor = eventColor;
    }

    /**
     * Each field is read by its own key. A key missing from the map gives the DataMap default, 0
     * for the numbers and null for the strings, so a partial entry still builds an event instead
     * of failing.
     */
    public static CalendarEvent fromDataMap(DataMap dataMap) {
        return new CalendarEvent(dataMap.getLong("eventId"), dataMap.getString("title"),
                dataMap.getString("location"), dataMap.getLong("start"), dataMap.getLong("end"),
                dataMap.getInt("eventColor"));
    }

    public long getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getEventColor() {
        return eventColor;
    }
}
