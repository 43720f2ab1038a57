/*
 * Grid adapter for a color picker that shows ChoiceItem models and marks one position as selected.
 * Each row view must implement ColorPickerItem, which receives its model in getView.
 * setSelectedIndex redraws the grid so that only the chosen cell is selected.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telnetro.ecal.util.models.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public final class ColorPickerAdapter extends BaseAdapter {

    /**
     * The adapter's own list; setColorModels refills it from the caller's list instead of keeping
     * that list.
     */
    private ArrayList<ChoiceItem> colorModels = new ArrayList<>();
    private Context context;
    /**
     * Starts at 0, so the first cell shows as selected until setSelectedIndex is called.
     */
    private int selectedIndex;
    private boolean selectable = false;
    int layoutId;

    public ColorPickerAdapter(final Context context) {
        this.context = context;
        this.layoutId = R.layout.grid_item_color_picker;
    }

    public final void setColorModels(final List<ChoiceItem> colorModels) {
        this.colorModels.clear();
        this.colorModels.addAll(colorModels);
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.colorModels.size();
    }

    @Override
    public final Object getItem(int n) {
        return this.colorModels.get(n);
    }

    @Override
    public final long getItemId(int n) {
        // Every item reports id 0; items are told apart by position only.
        return 0L;
    }

    @Override
    public final View getView(int n2, View convertView, ViewGroup parent) {
        final ChoiceItem model = this.colorModels.get(n2);
        // A recycled view keeps its type, so the layout root must implement ColorPickerItem for
        // the cast below to succeed.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);

        ((ColorPickerItem) view).setColorModel(model);
        if (n2 == this.selectedIndex) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }

        return view;
    }
}
