/*
 * Accept handler for the rate dialog: it records the opt-out, opens the dialog's store link and
 * then dismisses.
 */
package com.telnetro.ecal.widgets;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

final class OkClickListener implements View.OnClickListener {

  final RateDialogFragment dialog;
  final Context context;

  OkClickListener(RateDialogFragment dialog, Context context) {
    this.dialog = dialog;
    this.context = context;
  }

  @Override
  public final void onClick(View v) {
    // Never show the rate popup again
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("dontShowRatePopup", true).commit();
    // storeUri is assigned in the dialog's onCreateView, which has run by the time its button can
    // be clicked.
    context.startActivity(new Intent(Intent.ACTION_VIEW, dialog.storeUri));
    dialog.dismiss();
  }
}
