/*
 * Neutral-button handler of the login-failed dialog; it opens the forgot-password dialog
 * pre-filled with the email used for the failed login.
 */
package com.telnetro.ecal.account;

import android.content.DialogInterface;

final class ResetPasswordListener implements DialogInterface.OnClickListener {
    final ExistingAccountFragment fragment;
    final String email;

    ResetPasswordListener(final ExistingAccountFragment fragment, final String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.showForgotPasswordDialog(this.email);
    }
}
