package com.telnetro.ecal.weekview;

import android.text.format.Time;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Both time getters write into a Time object supplied by the caller instead of returning a new
 * one.
 */
public interface WeekViewAdapter extends ListAdapter
{
    /**
     * Returns an EventView for the event at position
     *
     * @param position The position of the event
     * @param recycleBin A view that an EventView can be recycled from
     * @param week_view the week view
     * @return An event view displaying the event
     */
	View getWeekView(int position, View recycleBin, WeekView week_view);

    /**
     * Fetches the start time of the event at position and stores it into time
     *
     * @param position The position of the event
     * @param time The Time object where the start time should be stored
     */
    void getStartTime(int position, Time time);

    /**
     * Returns whether the event at position is an all-day or multi-day event
     *
     * @param position The position of the event
     * @return True when the event at position is an all-day or multi-day event
     */
    boolean isMultiDay(int position);

    /**
     * Fetches the end time of the event at position and stores it into time
     * @param position The position of the event
     * @param time The Time object where the end time should be stored
     */
    void getEndTime(int position, Time time);
}
