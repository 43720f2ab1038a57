package com.telnetro.ecal.task.ui;

import android.app.DialogFragment;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the colors a task list can take: the palette's colors, then "default" and the app's
 * own color, the same entries that TaskListEditorDialog names. A tap hands the color to listener.
 */
public final class ColorPickerDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    ColorPickListener2 listener;
    private ColorPickerAdapter adapter;

    public static ColorPickerDialog newInstance() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setStyle(STYLE_NO_TITLE, 0);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        List<ChoiceItem> colors = new ArrayList<>();
        // The palette's first entry is a placeholder that is not selectable.
        for (ChoiceItem item : new ColorPalette(context).getColors()) {
            if (item.selectable) {
                colors.add(item);
            }
        }
        colors.add(ChoiceItem.create(-48060, getString(R.string.color_default)));
        colors.add(ChoiceItem.create(context.getResources().getColor(R.color.main), getString(R.string.ecal)));

        adapter = new ColorPickerAdapter(context);
        adapter.setColorModels(colors);
        adapter.setSelectedIndex(-1);

        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onColorSelected((ChoiceItem) adapter.getItem(position));
        }
        dismiss();
    }
}
