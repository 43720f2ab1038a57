package com.telnetro.ecal.weekview;

import android.content.Context;

/**
 * The block of a new event, shown where the grid was long-pressed, in the placeholder's colour.
 */
public class PlaceholderView extends EventView {

    public PlaceholderView(Context context) {
        super(context);
    }
}
