/*
 * Handles a pick in the account popup: the picked title is shown in the dialog's account field,
 * then the first account with exactly that name becomes the selection.
 */
package com.telnetro.ecal.task.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class AccountMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final TaskListDialog dialog;

    AccountMenuItemListener(TaskListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        String title = menuItem.toString();
        this.dialog.accountSpinner.setText(title);

        // Matching is by exact name, so when two accounts share a name the earlier one in the list
        // is chosen.
        for (AccountItem item : this.dialog.accounts) {
            if (title.equals(item.name)) {
                this.dialog.selectedAccount = item;
                break;
            }
        }

        return true;
    }
}
