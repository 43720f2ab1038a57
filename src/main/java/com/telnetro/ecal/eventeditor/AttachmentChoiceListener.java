/*
 * Reads the checked row of a single-choice dialog and selects the matching entry's id on the
 * fragment.
 */
package com.telnetro.ecal.eventeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telnetro.calendar.ApiCacheEntry;

import java.util.List;

/**
 * Selects the calendar checked in the calendar picker dialog.
 */
final class AttachmentChoiceListener implements DialogInterface.OnClickListener {
    AttachmentChoiceListener(EventEditorFragment eventEditorFragment, List arrayList) {
        fragment = eventEditorFragment;
        items = arrayList;
    }

    private final EventEditorFragment fragment;
    private final List items;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The checked position, not the click index n, picks the entry, so items must be in the
        // same order as the dialog rows.
        int tagIndex = ((AlertDialog)dialogInterface).getListView().getCheckedItemPosition();
        fragment.selectCalendar(((ApiCacheEntry)items.get(tagIndex)).id);
        dialogInterface.dismiss();
    }
}
