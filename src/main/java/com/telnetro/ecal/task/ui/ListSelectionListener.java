/*
 * Callback taking an AccountItem whose account needs authorization.
 */
package com.telnetro.ecal.task.ui;

interface ListSelectionListener {
    void onAuthRequired(AccountItem item);
}
