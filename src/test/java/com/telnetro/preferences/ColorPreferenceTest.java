/*
 * Opens WidgetColorsActivity and finds the widget background ColorPreference in its "prefs"
 * fragment, then checks its choices, column count and starting colour. It then opens the picker
 * dialog, taps one swatch and checks that the colour is written both to the default shared
 * preferences and to the preference's own field.
 */
package com.telnetro.preferences;

import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.preferences.WidgetColorsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColorPreferenceTest {

    @Before
    public void setUp() {
        StandIns.register();
    }

    @Test
    public void pickerStoresTheChosenColour() {
        WidgetColorsActivity activity = Robolectric.setupActivity(WidgetColorsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("prefs");
        ColorPreference background = (ColorPreference) fragment.findPreference("widget_background_color");
        String[] choices = activity.getResources().getStringArray(R.array.default_color_choice_values);
        // The preference offers one choice for each value in the default colour choice array
        // resource.
        assertEquals(choices.length, background.colorChoices.length);
        assertEquals(5, background.columnCount);
        // Until one is picked, the swatch shows the widget's own colour.
        assertEquals(0xFFFFFFFF, background.color);

        // onClick shows a ColorPickerFragment tagged "color_" plus the preference key; idling lets
        // that fragment transaction run before the lookup.
        background.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerFragment picker = (ColorPickerFragment) activity.getFragmentManager().findFragmentByTag("color_widget_background_color");
        // The grid is not reached by id; findGrid searches the dialog's whole view tree for it.
        GridView grid = findGrid(picker.getDialog().getWindow().getDecorView());
        // Position 5, the sixth swatch, with id 5; no item view is passed.
        grid.performItemClick(null, 5, 5);
        // The default of 0 makes a missing key fail the check rather than pass it.
        assertEquals(0xFFE53935, PreferenceManager.getDefaultSharedPreferences(activity).getInt("widget_background_color", 0));
        assertEquals(0xFFE53935, background.color);
    }

    /**
     * Depth-first in child order; returns the first GridView found, or null when the tree has
     * none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
