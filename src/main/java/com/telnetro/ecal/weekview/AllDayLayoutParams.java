/*
 * Layout data for one all-day event view: the slot range it covers, its lane and column placement,
 * and the ordering used to sort events. overlapsWith compares slot ranges, and compareTo puts
 * longer spans first.
 */
package com.telnetro.ecal.weekview;

import android.view.ViewGroup;

public final class AllDayLayoutParams extends ViewGroup.LayoutParams
implements Comparable
{
    public AllDayLayoutParams()
    {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both width and height.
        super(-2, -2);
    }

    public final boolean overlapsWith(AllDayLayoutParams other)
    {
        // Shared endpoints count as overlap. With this at slots 2..5, other 5..7 matches on
        // other.startSlot == endSlot and returns true. Other 0..2 also overlaps through endSlot ==
        // startSlot, but 6..8 does not.
        return other.endSlot == startSlot || other.startSlot == startSlot || (other.endSlot == endSlot
			|| other.startSlot == endSlot) || (other.startSlot < startSlot && other.endSlot > startSlot
			|| other.startSlot < endSlot && other.endSlot > endSlot || other.startSlot > startSlot && other.endSlot < endSlot)
			|| (other.startSlot < startSlot && other.endSlot > endSlot);
    }

    int endSlot;
    int laneIndex;
    int columnCount;
    int columnIndex;
    int laneCount;
    int sortKey;
    int viewType;
    boolean selected;
    int startSlot;
    long itemId;

    @Override
    public final int compareTo(Object another)
    {
        AllDayLayoutParams lhs = this;
        AllDayLayoutParams rhs = (AllDayLayoutParams)another;
        // Span is endSlot minus startSlot. A longer span sorts first, so span 3 against span 1
        // yields -1.
        int span_lhs = lhs.endSlot - lhs.startSlot;
        int span_rhs = rhs.endSlot - rhs.startSlot;
        int lhs_bigger = 0;
        if(span_lhs > span_rhs)
            lhs_bigger = -1;
        else
        if(span_rhs > span_lhs)
            lhs_bigger = 1;
        else
        if(lhs.sortKey < rhs.sortKey)
            lhs_bigger = -1;
        else
        if(lhs.sortKey > rhs.sortKey)
            lhs_bigger = 1;
        return lhs_bigger;
    }
}
