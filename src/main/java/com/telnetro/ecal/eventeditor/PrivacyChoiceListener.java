/*
 * Stores the privacy level checked in a single-choice dialog on the event and shows its label.
 */
package com.telnetro.ecal.eventeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telnetro.ecal.R;

final class PrivacyChoiceListener implements DialogInterface.OnClickListener {
    PrivacyChoiceListener(EventEditorFragment eventEditorFragment) {
        fragment = eventEditorFragment;
    }

    private final EventEditorFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        int privacyIndex = ((AlertDialog)dialogInterface).getListView().getCheckedItemPosition();
        // The checked position both indexes the event_privacy array for the label and is stored as
        // accessLevel, so the array order must match the access level values.
        fragment.privacyView.setText(fragment.getResources().getStringArray(R.array.event_privacy)[privacyIndex]);
        fragment.event.accessLevel = privacyIndex;
        dialogInterface.dismiss();
    }
}
