/*
 * Backs a grid of calendar color cells: setColors copies a list into the adapter's own list, and
 * getView binds each entry's color index to a CalendarColorCell and marks the cell at
 * selectedIndex as selected. Callers set selectedIndex from outside and then call
 * notifyDataSetChanged.
 */
package com.telnetro.ecal.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telnetro.ecal.R;
import com.telnetro.ecal.preferences.CalendarColorPickerDialogFragment.CalendarColor;

import java.util.ArrayList;
import java.util.List;

public final class CalendarColorAdapter extends BaseAdapter {

  /**
   * Holds a copy of the entries, so later changes to the caller's list don't reach the grid until
   * setColors runs again.
   */
  final ArrayList<CalendarColor> colors = new ArrayList<CalendarColor>();

  private Context context;

  public CalendarColorAdapter(final Context context) {
    this.context = context;
    layoutResId = R.layout.grid_item_calendar_color_cell;
  }

  int layoutResId;

  /**
   * Position of the highlighted cell; it starts at 0, so the first cell shows as selected until
   * this is set.
   */
  int selectedIndex;

  public final void setColors(final List<CalendarColor> colors) {
    this.colors.clear();
    this.colors.addAll(colors);
    notifyDataSetChanged();
  }

  public final int getCount() {
    return colors.size();
  }

  public final Object getItem(final int i) {
    return colors.get(i);
  }

  public final long getItemId(final int i) {
    return 0;
  }

  public final View getView(final int i, View view, final ViewGroup viewGroup) {
    final CalendarColor calendarColor = colors.get(i);
    if (view == null) {
      // A recycled view is reused as it is, and the cast below needs the layout's root to be a
      // CalendarColorCell.
      view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
    }
    ((CalendarColorCell) view).setColor(calendarColor.colorIndex);
    if (i == selectedIndex) {
      view.setSelected(true);
    } else {
      view.setSelected(false);
    }
    return view;
  }
}
