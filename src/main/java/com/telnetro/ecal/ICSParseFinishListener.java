/*
 * Dialog button handler that calls openCalendar on the ICSParseActivity for any button index it
 * receives.
 */
package com.telnetro.ecal;

import android.content.DialogInterface;

final class ICSParseFinishListener implements DialogInterface.OnClickListener {

    final ICSParseActivity activity;

    ICSParseFinishListener(ICSParseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.openCalendar();
    }
}
