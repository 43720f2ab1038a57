package com.telnetro.ecal.util;

/** Fires the long press on the helper's view if the listener accepts it. */
public final class LongPressCheck implements Runnable {

    final LongPressHelper helper;

    public LongPressCheck(LongPressHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        // Fires only while the view is attached, has window focus and has not fired already. This
        // keeps a repeat run a no-op.
        if (helper.view.getParent() != null && helper.view.hasWindowFocus() && !helper.longPressFired) {
            // The down position is truncated to whole pixels.
            if (helper.touchListener.isStillOnTarget((int) helper.downX, (int) helper.downY)) {
                helper.vibrator.vibrate(100L);
                helper.view.setPressed(false);
                helper.longPressFired = true;
            }
        }
    }
}
