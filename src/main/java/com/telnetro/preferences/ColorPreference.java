/*
 * A Preference that stores one color as a persisted int and shows it as a round swatch in its
 * widget layout. Every constructor reads the layout, column count and color choices from styled
 * attributes. Clicking opens a ColorPickerFragment tagged by the preference key and hands it this
 * preference; after the activity is recreated, onAttachedToActivity finds the fragment by that tag
 * and reconnects it. Changes go through setColor, which asks the change listener, persists the
 * value and triggers a rebind that repaints the swatch.
 */
package com.telnetro.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnetro.ecal.R;

public class ColorPreference extends Preference {

    /**
     * Filled by readAttributes from a string array resource; stays empty only if the resolved
     * resource id is not positive.
     */
    int[] colorChoices = new int[0];
    int color = Color.TRANSPARENT;
    private View colorView;
    private int layoutResId = R.layout.grid_item_color;
    int columnCount = 5;

    public ColorPreference(final Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public ColorPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public ColorPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    private void readAttributes(final AttributeSet attrs, final int defStyle) {
        // With the one-argument constructor attrs is null, so values come only from the theme and
        // the defaults below; defStyle serves as both the default style attribute and the default
        // style resource.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPreference, defStyle, defStyle);
        try {
            // Indexes 0, 1 and 2 are positions in R.styleable.ColorPreference and must follow that
            // array's order.
            layoutResId = a.getResourceId(0, layoutResId);
            columnCount = a.getInteger(2, columnCount);
            final int colorChoice = a.getResourceId(1, R.array.default_color_choice_values);
            if (colorChoice > 0) {
                // Color.parseColor throws IllegalArgumentException on an entry it cannot parse;
                // the finally block still recycles the TypedArray.
                final String[] choices =  a.getResources().getStringArray(colorChoice);
                colorChoices = new int[choices.length];
                for (int i = 0; i<choices.length; i++){
                    colorChoices[i] = Color.parseColor(choices[i]);
                }
            }
        }
        finally{
            a.recycle();
        }
        setWidgetLayoutResource(layoutResId);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        // Looked up on each bind, since onBindView can receive a different view each time; b is
        // false, so the widget swatch never shows a checkmark.
        colorView = view.findViewById(R.id.color_view);
        applyColor(colorView, color, false);
    }

    public final void setColor(final int color) {
        // A listener returning false leaves the color unchanged and nothing is persisted;
        // notifyChanged makes the list rebind, and onBindView repaints the swatch with the new
        // value.
        if (callChangeListener(color)) {
            this.color = color;
            persistInt(this.color);
            notifyChanged();
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Show the color picker as a dialog fragment
        final ColorPickerFragment colorPickerDialog = ColorPickerFragment.newInstance();
        colorPickerDialog.setColorPreference(this);
        final Activity activity = (Activity)getContext();
        activity.getFragmentManager().beginTransaction().add(colorPickerDialog, getFragmentTag()).commit();
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        // if the dialog is already showing (e.g. after a config change),
        // attach this preference to it again
        final ColorPickerFragment colorPickerDialog = (ColorPickerFragment) ((Activity)getContext()).getFragmentManager().findFragmentByTag(getFragmentTag());
        if (colorPickerDialog != null) {
            colorPickerDialog.setColorPreference(this);
        }
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        return a.getInt(index, Color.TRANSPARENT);
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        setColor(restoreValue ? getPersistedInt(Color.TRANSPARENT) : (Integer) defaultValue);
    }

    private String getFragmentTag() {
        // For a key "event_color" the tag is "color_event_color"; the same tag is used both to add
        // the dialog and to find it again.
        return "color_" + getKey();
    }


    static void applyColor(final View v, final int color, final boolean b) {
        if (v instanceof ImageView) {
            final ImageView iv = (ImageView) v;
            final Resources r = iv.getContext().getResources();
            GradientDrawable gd;
            final Drawable d = iv.getDrawable();

            // An earlier checked call leaves a LayerDrawable here, so in that case a new oval is
            // created instead of reusing it.
            if (d != null && d instanceof GradientDrawable) {
                gd = (GradientDrawable) d;
            }else {
                gd = new GradientDrawable();
                gd.setShape(GradientDrawable.OVAL);
            }
            // Each channel is scaled by 3/4 with integer division, so (200, 100, 41) gives a
            // stroke of (150, 75, 30), a darker ring; the stroke is fully opaque because Color.rgb
            // sets alpha to 255.
            final int strokeColor = Color.rgb(Color.red(color)*3/4,Color.green(color)*3/4,Color.blue(color)*3/4);
            gd.setColor(color);
            gd.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics()), strokeColor);
            if (b){
                // light colors get a black checkmark, dark colors a white one
                final int brightness = (Color.red(color)*30 + Color.green(color)*59 + Color.blue(color)*11)/100;
                final int selectColorDrawable = brightness > 150 ? R.drawable.checkmark_black : R.drawable.checkmark_white;
                iv.setImageDrawable(new LayerDrawable(new Drawable[]{gd, r.getDrawable(selectColorDrawable)}));
            } else{
                iv.setImageDrawable(gd);
            }
        }else if (v instanceof TextView){
            ((TextView)v).setTextColor(color);
        }
    }
}
