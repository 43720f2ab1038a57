/*
 * Supplies a height for a given hour to each event view.
 */
package com.telnetro.ecal.weekview;

public interface TimeHeightCallback
{
    int getHeightForHour(int hour);
}
