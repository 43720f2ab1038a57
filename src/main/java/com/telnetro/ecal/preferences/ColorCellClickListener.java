/*
 * Handles a tap on a color cell: it finds the tapped entry's position in the fragment's list,
 * moves the adapter's highlight there, and records that entry as the fragment's selected color.
 */
package com.telnetro.ecal.preferences;

import android.view.View;
import android.widget.AdapterView;

import com.telnetro.ecal.preferences.CalendarColorPickerDialogFragment.CalendarColor;

final class ColorCellClickListener implements AdapterView.OnItemClickListener {

  ColorCellClickListener(final CalendarColorPickerDialogFragment fragment) {
    this.fragment = fragment;
  }

  final CalendarColorPickerDialogFragment fragment;

  public final void onItemClick(
      final AdapterView<?> adapterView,
      final View view,
      final int i,
      final long l
  ) {
    final CalendarColorPickerDialogFragment frag = fragment;
    final CalendarColor color = frag.colors.get(i);
    // The loaded flag is true only while this update runs and is cleared at the end, so a click
    // that arrives while it is already true is ignored.
    if (!frag.loaded) {
      frag.loaded = true;
      final int count = frag.colors.size();
      for (int c = 0; c < count; c++) {
        final CalendarColor cal_ = frag.colors.get(c);
        if (cal_ == color) {
          final CalendarColorAdapter adapter = frag.adapter;
          adapter.selectedIndex = c;
          adapter.notifyDataSetChanged();
          break;
        }
      }
      frag.selectedColor = color;
      frag.loaded = false;
    }
  }
}
