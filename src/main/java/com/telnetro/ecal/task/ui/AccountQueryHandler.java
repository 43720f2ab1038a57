/*
 * Loads the accounts for TaskListDialog in the background. The query result is turned into
 * AccountItem objects by ManageListsFragment.readAccounts and stored as the dialog's accounts,
 * which its account popup later lists.
 */
package com.telnetro.ecal.task.ui;

import android.accounts.AccountManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

final class AccountQueryHandler extends AsyncQueryHandler {
    final TaskListDialog dialog;

    public AccountQueryHandler(TaskListDialog dialog, ContentResolver contentResolver) {
        super(contentResolver);
        this.dialog = dialog;
    }

    @Override
    protected final void onQueryComplete(int token, Object obj, Cursor cursor) {
        // A null cursor leaves the dialog's account list as it was, which starts out empty.
        if (cursor != null) {
            // The cookie must be the AccountManager given to startQuery; TaskListDialog.onCreate
            // passes it in.
            AccountManager accountManager = (AccountManager) obj;
            ArrayList<AccountItem> accounts = new ArrayList<>();
            List<AccountItem> accountItems = ManageListsFragment.readAccounts(accounts, cursor, accountManager);
            this.dialog.accounts = accountItems;
        }
    }
}
