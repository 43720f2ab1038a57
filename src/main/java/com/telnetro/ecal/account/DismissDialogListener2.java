/*
 * Dialog button handler used by the fragment's error dialogs; it only dismisses the dialog that
 * was clicked.
 */
package com.telnetro.ecal.account;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final ExistingAccountFragment fragment;

    DismissDialogListener2(ExistingAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
