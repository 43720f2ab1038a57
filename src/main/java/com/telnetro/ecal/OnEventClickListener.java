package com.telnetro.ecal;

/**
 * Told by the watch's EventPagerAdapter which event's page was tapped.
 */
public interface OnEventClickListener {

    void onEventClicked(CalendarEvent event);
}
