package com.telnetro.ecal.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * State for detecting a long press on a view. {@link LongPressCheck} fires the
 * long press and {@link #cancelLongPress()} clears it.
 */
public final class LongPressHelper {

    /** The pending long-press check, if any. */
    public LongPressCheck pendingCheck;

    /** The position where the touch went down. */
    public float downX, downY;

    /** The touch slop for the view's configuration in pixels. */
    public int touchSlop;

    /** The long-press timeout in milliseconds. */
    public int longPressTimeout;

    /** Gives haptic feedback when a long press fires. */
    Vibrator vibrator;

    /** Whether a long press has fired. */
    public boolean longPressFired;

    /**
     * Decides, at fire time, whether the press still counts.
     */
    TouchPredicate touchListener;

    /** The target view for the long press action. */
    public View view;

    /**
     * @param view The target view to use with this {@code LongPressHelper}.
     * @param touchListener Decides whether a long press fires.
     */
    public LongPressHelper(View view, TouchPredicate touchListener) {
        // The slop is scaled for screen density, so it is already in pixels.
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        this.touchSlop = vc.getScaledTouchSlop();
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        this.vibrator = (Vibrator) view.getContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        this.touchListener = touchListener;
        this.view       = view;
    }

    /**
     * Clears the fired flag and removes any queued check, so a check posted earlier cannot fire
     * after the touch ends.
     */
    public final void cancelLongPress() {
        longPressFired = false;
        if (pendingCheck != null) {
            view.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
    }
}
