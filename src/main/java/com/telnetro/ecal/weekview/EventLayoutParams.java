/*
 * Per-view layout data for timed events in the week grid, covering vertical position, column, day
 * span, lane and overlap grouping. toString dumps the main placement fields for logging.
 */
package com.telnetro.ecal.weekview;

import android.view.ViewGroup;

final class EventLayoutParams extends ViewGroup.LayoutParams
{
    public EventLayoutParams()
    {
        // -2 is WRAP_CONTENT for both dimensions; the real size is set later through these fields.
        super(-2, -2);
    }

    @Override
    public final String toString()
    {
        // The bottom value is derived as top plus the inherited height. "itemId" is appended
        // straight after the class name with no separator.
        return (new StringBuilder()).append(getClass().getName()).append("itemId").append(itemId).append(" top: ").append(top).append(" bottom: ").append(top + height).append(" lane: ").append(lane).append(" overlapGroup: ").append(overlapGroup).append(" groupIdx: ").append(groupIndex).toString();
    }

    int top;
    int left;
    int spanIndex;
    int mergedTop;
    int mergedBottom;
    boolean overlapChanged;
    int slot;
    int viewType;
    int span;
    int column;
    int startDay;
    int endDay;
    boolean selected;
    int lane;
    int groupIndex;
    int overlapGroup;
    int startMinute;
    int endMinute;
    long startMillis;
    long endMillis;
    long itemId;
    public boolean allDay;
}
