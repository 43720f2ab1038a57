package com.telnetro.ecal.eventeditor;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the event tags: its id (written into the description), its name's string resource, the
 * other words that match it at the start of a title, and its icon, a glyph of the wave.ttf font.
 */
public final class EventTag {

    public final int id;
    public final int nameResId;
    public final String icon;
    public final List<String> alternatives = new ArrayList<>();

    public EventTag(int id, int nameResId, String icon) {
        this.id = id;
        this.nameResId = nameResId;
        this.icon = icon;
    }
}
