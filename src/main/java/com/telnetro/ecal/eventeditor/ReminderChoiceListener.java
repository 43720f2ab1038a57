/*
 * Sets the event's travel time from a list dialog of minute values, where the last row opens a
 * custom time picker instead.
 */
package com.telnetro.ecal.eventeditor;

import android.content.DialogInterface;

final class ReminderChoiceListener implements DialogInterface.OnClickListener {
    ReminderChoiceListener(EventEditorFragment eventEditorFragment, String[] strings) {
        fragment = eventEditorFragment;
        values = strings;
    }

    private final EventEditorFragment fragment;
    private final String[] values;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // n is the clicked row. Every row except the last is parsed as minutes: with {"0", "15",
        // "30", "other"}, row 1 stores 15 and row 3 calls showTravelTimePicker(true).
        if (n < values.length - 1) {
            fragment.event.travelTime = Integer.parseInt(values[n]);
            fragment.updateTravelTimeText();
        } else {
            fragment.showTravelTimePicker(true);
        }
        dialogInterface.dismiss();
    }
}
