/*
 * Tracks the sync state of calendar sync adapters and tells the app, through package-restricted
 * broadcasts, when syncing starts and when no account is still syncing. As a SyncStatusObserver,
 * onStatusChanged updates the set of accounts with pending or active syncs and calls
 * notifySyncDone once that set is empty. requestSyncAll separately switches on or triggers sync
 * for the app's own account type. getInstance creates the single instance.
 */
package com.telnetro.ecal.util.icons;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;

import java.util.HashSet;
import java.util.Set;

public final class SyncStatusMonitor implements SyncStatusObserver {
    public AccountManager accountManager = null;
    private Context appContext;
    public Object syncLock;
    public Account[] accounts;
    public SyncAdapterType[] syncAdapters;
    private Set<Account> pendingAccounts = new HashSet<Account>();
    private static SyncStatusMonitor instance;
    public Handler handler;
    public Runnable doneRunnable;

    private SyncStatusMonitor(Context context) {
        doneRunnable = new SyncDoneRunnable(this);
        accountManager = AccountManager.get(context);
        this.appContext = context.getApplicationContext();
        // The no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // call must run on a thread that has one.
        handler = new Handler();
    }

    public static SyncStatusMonitor getInstance(Context context) {
        // Only the first context is used; later arguments are ignored.
        if (instance == null) {
            instance = new SyncStatusMonitor(context);
        }
        return instance;
    }

    /**
     * Enables automatic sync, or requests a sync, for this app's syncable accounts.
     * @param context
     */
    public static void requestSyncAll(Context context) {
        SyncAdapterType[] syncAdapters = ContentResolver.getSyncAdapterTypes();
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.telnetro.ecal.ACCOUNT");
        for (SyncAdapterType syncAdapter : syncAdapters) {
            if (syncAdapter.authority.equalsIgnoreCase("com.telnetro.ecal.PROVIDER")) {
                for (Account account : accounts) {
                    if (account.type.equals(syncAdapter.accountType)) {
                        boolean syncable = ContentResolver.getIsSyncable(account, syncAdapter.authority) > 0;
                        if (syncable) {
                            // An account whose automatic sync was off is only switched on in this
                            // call; an immediate sync is requested only for accounts already
                            // syncing automatically.
                            if (!ContentResolver.getSyncAutomatically(account, syncAdapter.authority)) {
                                ContentResolver.setSyncAutomatically(account, syncAdapter.authority, true);
                            } else {
                                ContentResolver.requestSync(account, syncAdapter.authority, new Bundle());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback invoked with the sync adapter status changes.
     */
    @Override
    public void onStatusChanged(int which) {
        // Accounts and adapter types are loaded once and kept, so accounts added later are not
        // examined until these fields are reset.
        if (accounts == null || syncAdapters == null) {
            accounts = accountManager.getAccounts();
            syncAdapters = ContentResolver.getSyncAdapterTypes();
        }

        for (Account account : accounts) {
            for (SyncAdapterType syncAdapter : syncAdapters) {
                if (account.type.equals(syncAdapter.accountType)) {
                    if (CalendarContract.AUTHORITY.equals(syncAdapter.authority)) {
                        boolean syncable = ContentResolver.getIsSyncable(account, syncAdapter.authority) > 0;
                        if (syncable) {
                            Intent intent = new Intent("com.telnetro.ecal.BROADCAST_SYNC_STARTING");
                            intent.setPackage(appContext.getPackageName());
                            // The starting broadcast goes out for every syncable calendar account
                            // on each status change, whether or not that account is syncing now.
                            appContext.sendBroadcast(intent);

                            boolean syncing = ContentResolver.isSyncPending(account, syncAdapter.authority)
                                    || ContentResolver.isSyncActive(account, syncAdapter.authority);
                            if (syncing) {
                                // pendingAccounts persists across calls, so an account stays
                                // counted until a later change finds it neither pending nor
                                // active.
                                pendingAccounts.add(account);
                            } else {
                                pendingAccounts.remove(account);
                            }
                        }
                    }
                }
            }
        }

        // With no syncable calendar accounts the set stays empty, and every status change sends
        // the done broadcast.
        if (pendingAccounts.isEmpty()) {
            notifySyncDone();
        }
    }

    /**
     * Notifies all components that syncing has completed.
     */
    final void notifySyncDone() {
        Intent intent = new Intent("com.telnetro.ecal.BROADCAST_SYNC_DONE");
        intent.setPackage(appContext.getPackageName());
        // Removing any queued doneRunnable first means a post of it still waiting on the handler
        // does not send a second done broadcast.
        handler.removeCallbacks(doneRunnable);
        appContext.sendBroadcast(intent);
    }

}
