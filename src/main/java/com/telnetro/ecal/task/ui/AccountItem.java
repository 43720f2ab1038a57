package com.telnetro.ecal.task.ui;

import android.accounts.Account;

/**
 * One account of the task lists: a row of the accounts table (created) or a Google account of the
 * device that has no row yet. account is the device account, null when the device has none.
 */
final class AccountItem {
    long id;
    String name;
    String type;
    boolean created;
    Account account;
    String authToken;
}
