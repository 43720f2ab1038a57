/*
 * Dialog button handler that sends the ICSParseActivity to its calendar through openCalendar,
 * whatever button index it receives.
 */
package com.telnetro.ecal;

import android.content.DialogInterface;

final class ICSParseDismissListener implements DialogInterface.OnClickListener {

    final ICSParseActivity activity;

    ICSParseDismissListener(ICSParseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.openCalendar();
    }
}
