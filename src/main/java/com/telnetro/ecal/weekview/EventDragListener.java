/*
 * Receives a long-pressed time as a Julian day, hour, minute and precision.
 */
package com.telnetro.ecal.weekview;

public interface EventDragListener
{
    boolean onTimeLongPressed(int julianDay, int hour, int minute, int precision);
}
