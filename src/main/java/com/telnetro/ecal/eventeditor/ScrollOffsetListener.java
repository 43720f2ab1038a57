/*
 * Moves the action bar shadow as the editor scrolls, keeping it at the bottom of the title group
 * minus the first offset.
 */
package com.telnetro.ecal.eventeditor;

import com.telnetro.ecal.OnScrollPositionListener;

final class ScrollOffsetListener implements OnScrollPositionListener {
    ScrollOffsetListener(EventEditorFragment eventEditorFragment) {
        fragment = eventEditorFragment;
    }

    private final EventEditorFragment fragment;

    @Override
    public final void onIndexPairSelected(int i, int i2) {
        int n = i2;
        // Equal arguments move nothing. The offset is clamped at 0: with a bottom of 200, an
        // offset of 150 gives 50 and an offset of 250 gives 0.
        if (i != n) {
            EventEditorFragment eventEditorFragment = fragment;
            n = eventEditorFragment.titleLocationGroup.getBottom() - i;
            if (n < 0) {
                n = 0;
            }
            // Static, so the value is shared by every fragment instance.
            EventEditorFragment.savedTranslationY = n;
            eventEditorFragment.actionBarShadow.setTranslationY(n);
        }
    }
}
