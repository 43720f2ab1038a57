/*
 * Holds plain string rows for an AutoCompleteTextView and returns a filter that never changes
 * them, so the view shows the rows exactly as the code added them.
 */
package com.telnetro.ecal.eventeditor;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

public final class EmptyFilterArrayAdapter extends ArrayAdapter<String> {
    /**
     * Shared by all instances, since NoOpFilter keeps no state.
     */
    private static final NoOpFilter emptyFilter = new NoOpFilter();

    public EmptyFilterArrayAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public final Filter getFilter() {
        return emptyFilter;
    }
}
