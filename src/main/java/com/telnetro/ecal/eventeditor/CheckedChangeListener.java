/*
 * Passes a compound button's new checked state straight to the fragment's setAllDay.
 */
package com.telnetro.ecal.eventeditor;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    CheckedChangeListener(EventEditorFragment eventEditorFragment) {
        fragment = eventEditorFragment;
    }

    private final EventEditorFragment fragment;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        fragment.setAllDay(z);
    }
}
