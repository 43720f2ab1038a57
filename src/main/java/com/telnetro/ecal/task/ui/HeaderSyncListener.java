/*
 * Turns the header's sync switch into the automatic-sync setting for the "com.telnetro.ecal.tasks"
 * authority on the header callback's account. Changes are skipped while the header's switchChecked
 * flag is true. With no account a toast is shown instead. Switching on without an auth token calls
 * the header's authListener instead of enabling sync.
 */
package com.telnetro.ecal.task.ui;

import android.accounts.Account;
import android.content.ContentResolver;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Toast;

final class HeaderSyncListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final TasksListHeaderView header;

    HeaderSyncListener(TasksListHeaderView headerView) {
        this.header = headerView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        boolean isEnabled = true;

        if (!this.header.switchChecked) {
            TasksListHeaderView headerView = this.header;
            Account account = headerView.taskListCallback.account;

            if (account == null) {
                Toast.makeText(headerView.getContext(), "Account not found on device", Toast.LENGTH_LONG).show();
            } else {
                // An empty or null authToken marks the account as not authorized.
                if (TextUtils.isEmpty(headerView.taskListCallback.authToken)) {
                    isEnabled = false;
                }

                // Switching off never needs a token: with z false the setting is cleared even when
                // authToken is empty, and only switching on can lead to onAuthRequired.
                if (!isEnabled && z) {
                    headerView.authListener.onAuthRequired(headerView.taskListCallback);
                } else {
                    ContentResolver.setSyncAutomatically(account, "com.telnetro.ecal.tasks", z);
                }
            }
        }
    }
}
