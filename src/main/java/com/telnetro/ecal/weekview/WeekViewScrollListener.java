package com.telnetro.ecal.weekview;

/**
 * Callbacks for zoom, scroll position and current hour changes in the week view.
 */
public interface WeekViewScrollListener
{
    public abstract void onZoomChanged(float zoom, int startHour);
    public abstract void onScrollChanged(int day, int offset);
    public abstract void onHourChanged(int hour);
}
