package com.telnetro.ecal.eventeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telnetro.calendar.ApiCacheEntry;

import java.util.ArrayList;

/**
 * Applies the tag of the attachment entry checked in the dialog.
 */
final class AttachmentChoiceListener implements DialogInterface.OnClickListener {
    AttachmentChoiceListener(EventEditorFragment eventEditorFragment, ArrayList arrayList) {
        fragment = eventEditorFragment;
        // Items must be ApiCacheEntry objects, in the same order as the dialog's rows, or the cast
        // or the lookup fails.
        items = arrayList;
    }

    private final EventEditorFragment fragment;
    private final ArrayList items;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Uses the checked row, not the clicked-item argument.
        int tagIndex = ((AlertDialog)dialogInterface).getListView().getCheckedItemPosition();
        fragment.applyTag(((ApiCacheEntry)items.get(tagIndex)).tag);
        dialogInterface.dismiss();
    }
}
