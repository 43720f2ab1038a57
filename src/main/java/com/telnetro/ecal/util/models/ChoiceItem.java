/*
 * Holds a label and int value for a choice list; the default item is not selectable and keeps
 * value 0.
 */
package com.telnetro.ecal.util.models;

import android.content.Context;

import com.telnetro.ecal.R;

public final class ChoiceItem {

    /**
     * Starts true, so only createDefault produces a non-selectable item.
     */
    public boolean selectable = true;
    public String label;
    public int value;

    public static ChoiceItem createDefault(Context context) {
        ChoiceItem notifItem = new ChoiceItem();
        notifItem.selectable = false;
        notifItem.label = context.getString(R.string.listview_default);
        return notifItem;
    }

    public static ChoiceItem create(int value, String label) {
        ChoiceItem notifItem = new ChoiceItem();
        notifItem.value = value;
        notifItem.label = label;
        return notifItem;
    }
}
