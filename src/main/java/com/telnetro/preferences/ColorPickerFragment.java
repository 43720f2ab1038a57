/*
 * Shows a ColorPreference's colorChoices in a grid dialog. The adapter reads the preference's
 * choices, column count and current color, and a tap passes the chosen color back through setColor
 * before dismissing.
 */
package com.telnetro.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.telnetro.ecal.R;

/**
 * The picker of a {@link ColorPreference}: a grid of its colour choices, the current one marked.
 * A tap sets that colour on the preference and closes the picker.
 */
public class ColorPickerFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Must be set through setColorPreference before the dialog is created, since onCreateDialog
     * reads it at once.
     */
    private ColorPreference preference;

    public static ColorPickerFragment newInstance() {
        return new ColorPickerFragment();
    }

    void setColorPreference(ColorPreference preference) {
        this.preference = preference;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(preference.columnCount);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return preference.colorChoices.length;
            }

            @Override
            public Object getItem(int position) {
                return preference.colorChoices[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses a recycled cell when the grid hands one back, and inflates only when
                // there is none.
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_color, parent, false);
                }
                int color = preference.colorChoices[position];
                // The third argument marks the cell whose color equals the preference's current
                // one.
                ColorPreference.applyColor(view.findViewById(R.id.color_view), color, color == preference.color);
                return view;
            }
        });
        grid.setOnItemClickListener(this);
        return new AlertDialog.Builder(getActivity()).setTitle(preference.getTitle()).setView(grid).create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no confirm button: the tapped color is applied and the dialog closed at once.
        preference.setColor(preference.colorChoices[position]);
        dismiss();
    }
}
