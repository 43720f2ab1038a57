/*
 * Runs task syncs requested by the Android sync framework. Accounts of type com.google are handed
 * to TaskSync.syncAccount with this adapter's Context, while LOCAL accounts and every other type
 * are only logged and skipped. An OperationCanceledException from the sync is caught and logged as
 * a warning, so a cancelled sync ends quietly instead of propagating.
 */
package com.telnetro.ecal.task;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

/**
 * Define a sync adapter for the app.
 */
final class TaskSyncAdapter extends AbstractThreadedSyncAdapter {
    private Context context;

    /**
     * Set up the sync adapter
     */
    public TaskSyncAdapter(Context context) {
        // With autoInitialize true, the base class handles initialization requests itself by
        // marking the account syncable when its state is still unknown.
        super(context, true);
        this.context = context;
    }

    @Override
    public void onPerformSync(final Account account,
                              final Bundle extras,
                              final String authority,
                              final ContentProviderClient provider,
                              final SyncResult syncResult) {
        try {
            // Keeps the checked exception of the catch below reachable
            if (false) {
                throw (OperationCanceledException) null;
            }
            if ("com.google".equals(account.type)) {
                Log.i("TaskSync", "starting task sync: " + account.toString());
                TaskSync.syncAccount(context, account);
                Log.i("TaskSync", "completed task sync: " + account.toString());
            } else if ("LOCAL".equals(account.type)) {
                Log.i("TaskSync", "ignoring sync request for local account");
            } else {
                Log.i("TaskSync", "ignoring sync request for unknown account type: " + account.name + " (" + account.type + ")");
            }
        } catch (final OperationCanceledException e) {
            // Logged under a different tag from the start and end messages above, so filter on
            // both tags when tracing a sync.
            Log.w("CalendarsSyncAdapterService", "Sync cancelled: " + e.getMessage());
        }
    }
}
