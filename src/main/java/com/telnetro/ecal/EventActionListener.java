package com.telnetro.ecal;

/**
 * Callbacks for click, edit and delete of an EventInfo, plus a refresh.
 */
public interface EventActionListener {
    void onEventClicked(EventInfo event);
    void onEventEdited(EventInfo event);
    void onEventDeleted(EventInfo event);
    void onRefresh();
}
