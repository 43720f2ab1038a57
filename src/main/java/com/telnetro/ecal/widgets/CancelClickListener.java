/*
 * Dismiss handler for the rate dialog that records the opt-out preference before closing.
 */
package com.telnetro.ecal.widgets;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {

  final RateDialogFragment dialog;
  final Context context;

  CancelClickListener(RateDialogFragment dialog, Context context) {
    this.dialog = dialog;
    this.context = context;
  }

  /**
   * commit writes synchronously, so the flag is stored before the dialog closes.
   */
  @Override
  public final void onClick(View v) {
    // Never show the rate popup again
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("dontShowRatePopup", true).commit();

    dialog.dismiss();
  }
}
