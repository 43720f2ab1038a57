package com.telnetro.ecal.agendaview;

import android.graphics.Rect;

/**
 * Adapter which is responsible for creating the value for
 * each position in the grid.
 */
public interface AgendaGridAdapter {

    public int getCount();

    public CharSequence getHeaderTitle(int selectedItemIndex);

    public int getFirstVisible();

    public boolean hasContent();

    public void layoutChild(Rect rect, int selectedItemIndex, int scrollY, int measuredWidth);
}
