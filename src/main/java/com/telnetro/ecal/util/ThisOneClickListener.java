/*
 * Forwards a click on "only this one" to the callback's onThisInstanceOnly, passing the stored
 * snapshot and target, and then dismisses the dialog.
 */
package com.telnetro.ecal.util;

import android.content.DialogInterface;

/**
 * Handles the "only this one" button of the recurrence dialog.
 */
final class ThisOneClickListener implements DialogInterface.OnClickListener {

    final EventSnapshot event;

    final RecurringChoiceCallback callback;

    final Object target;

    ThisOneClickListener(EventSnapshot event, RecurringChoiceCallback callback, Object target) {
        this.event = event;
        this.callback = callback;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // EventSnapshot disables this button when the event has no sync id, so this call is
        // reached only for synced events.
        callback.onThisInstanceOnly(event, target);
        dialog.dismiss();
    }
}
