/*
 * Keeps one selected index into the palette list: refreshView derives it from the event's colour,
 * a tap moves it, and saveChanges turns it back into a colour on the event. The palette list and
 * the adapter's cells share order because the same list is handed to both, so an index means the
 * same cell in each.
 */
package com.telnetro.ecal.eventeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telnetro.ecal.ColorPickerAdapter;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.choices.ColorPalette;
import com.telnetro.ecal.util.models.ChoiceItem;

import java.util.List;

/**
 * Editor screen for the event's colour: a grid of the palette, whose first cell is the calendar's
 * own colour. Saving gives the event the selected colour.
 */
public final class ColorPickerFragment extends BaseEventEditorFragment implements AdapterView.OnItemClickListener {

    private ColorPickerAdapter adapter;
    private List<ChoiceItem> colors;
    /**
     * Index into colors; 0 means the calendar's own colour.
     */
    private int selected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        colors = new ColorPalette(getHostContext()).getColors();
        adapter = new ColorPickerAdapter(getHostContext());
        adapter.setColorModels(colors);
        GridView grid = (GridView) view.findViewById(R.id.color_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    protected void refreshView() {
        selected = 0;
        // Starts at 1 so the first cell is never matched by value; if no later cell equals the
        // event's colour, the selection stays 0, and if two cells match, the later one wins.
        for (int i = 1; i < colors.size(); i++) {
            if (colors.get(i).value == getEvent().color) {
                selected = i;
            }
        }
        adapter.setSelectedIndex(selected);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selected = position;
        adapter.setSelectedIndex(position);
    }

    @Override
    public void saveChanges() {
        // -20004001 stands for the calendar's colour
        getEvent().color = selected == 0 ? -20004001 : colors.get(selected).value;
    }
}
