/*
 * Queries the purchase inventory off the main thread through the fragment's accountSync object.
 */
package com.telnetro.ecal;

import android.os.AsyncTask;
import android.util.Log;

import com.telnetro.ecal.billing.iab.util.BillingException;
import com.telnetro.ecal.billing.iab.util.PurchaseInventory;

final class InventoryTask extends AsyncTask {
    final NavigationDrawerFragment fragment;
    final boolean forceRefresh;

    InventoryTask(NavigationDrawerFragment fragment, boolean forceRefresh) {
        this.fragment = fragment;
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected PurchaseInventory doInBackground(Object[] params) {
        return queryInventory();
    }

    @Override
    protected void onPostExecute(Object o) {
        NavigationDrawerFragment.doNothing();
    }

    private PurchaseInventory queryInventory() {
        PurchaseInventory inventory = null;
        // Returns null when accountSync is null or the query throws BillingException. The
        // exception is logged under the NavigationDrawerFragment tag and not rethrown.
        if (fragment.accountSync != null) {
            try {
                inventory = fragment.accountSync.queryInventory();
            } catch (BillingException e) {
                Log.e("NavigationDrawerFragment", "error querying inventory");
            }
        }
        return inventory;
    }
}
