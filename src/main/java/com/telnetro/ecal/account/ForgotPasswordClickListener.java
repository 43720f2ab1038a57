/*
 * Reset-password button handler for the forgot-password dialog. It dismisses the dialog, then
 * posts the typed email to the configured forgot-password URL through ForgotPasswordTask.
 */
package com.telnetro.ecal.account;

import android.content.DialogInterface;

import com.telnetro.ecal.util.MapFactory;

import java.util.Map;

final class ForgotPasswordClickListener implements DialogInterface.OnClickListener {
    final ExistingAccountFragment fragment;

    ForgotPasswordClickListener(final ExistingAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final ExistingAccountFragment f = this.fragment;
        // Reads the fragment's current dialogEmailInput, which showForgotPasswordDialog replaced
        // when this dialog was built.
        CharSequence e = this.fragment.dialogEmailInput.getText();
        Map<String, String> params = MapFactory.newMap();
        params.put("email", e.toString());
        new ForgotPasswordTask(f, EnvConfigHolder.getConfig().getForgotPasswordUrl(), params).execute();
    }
}
