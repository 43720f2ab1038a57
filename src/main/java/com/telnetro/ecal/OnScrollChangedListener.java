/*
 * Single-method callback reporting a range change through its sizes and offset.
 */
package com.telnetro.ecal;

public interface OnScrollChangedListener {
    void onRangeChanged(int numFields, int rangeWidth, int interval, int offset, int[] totalWidth);
}
