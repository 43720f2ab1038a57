/*
 * Applies the availability checked in a single-choice dialog, storing it on the fragment and
 * showing its label.
 */
package com.telnetro.ecal.eventeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.R;

final class BusyStatusChoiceListener implements DialogInterface.OnClickListener {
    BusyStatusChoiceListener(EventEditorFragment eventEditorFragment, ApiCacheEntry apiCacheEntry) {
        fragment = eventEditorFragment;
        choices = apiCacheEntry;
    }

    private final ApiCacheEntry choices;
    private final EventEditorFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        int busyIndex = ((AlertDialog)dialogInterface).getListView().getCheckedItemPosition();
        // The checked row indexes allowedAvailability, so the rows must follow that array's order;
        // for example, row 1 of {0, 2} stores 2.
        fragment.availability = choices.allowedAvailability[busyIndex];
        // Values 0, 1 and 2 show the busy, free and tentative labels; any other value is stored
        // but leaves the label text as it was.
        if (fragment.availability == 0) {
            fragment.availabilityValueView.setText(fragment.getString(R.string.event_busy));
        } else if (fragment.availability == 1) {
            fragment.availabilityValueView.setText(fragment.getString(R.string.event_free));
        } else if (fragment.availability == 2) {
            fragment.availabilityValueView.setText(fragment.getString(R.string.event_tentative));
        }
        dialogInterface.dismiss();
    }
}
