/*
 * Forwards a cancel of the recurrence dialog, such as the back key, to the callback's onCancelled.
 */
package com.telnetro.ecal.util;

import android.content.DialogInterface;

/**
 * Reports cancelling the recurrence dialog to the callback.
 */
final class RecurrenceCancelListener implements DialogInterface.OnCancelListener {

    final EventSnapshot event;

    final RecurringChoiceCallback callback;

    final Object target;

    RecurrenceCancelListener(EventSnapshot event, RecurringChoiceCallback callback, Object target) {
        this.event = event;
        this.callback = callback;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Unlike the button listeners it does not call dismiss, because a cancelled dialog is
        // already closing.
        callback.onCancelled();
    }
}
