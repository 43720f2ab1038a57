/*
 * Queries the purchase inventory off the main thread. Back on the main thread, it stores the
 * result in the activity, refreshes ownedSkus and syncs missing SKUs. It then resumes any pending
 * purchase and re-posts the form body to every store page.
 */
package com.telnetro.ecal.store;

import android.os.AsyncTask;

import com.telnetro.ecal.billing.BillingProvider;
import com.telnetro.ecal.billing.iab.util.BillingException;
import com.telnetro.ecal.billing.iab.util.PurchaseInventory;
import com.telnetro.ecal.skuprovider.SyncManager;

import java.util.ArrayList;

final class InventoryLoadTask extends AsyncTask<Object, Void, PurchaseInventory> {

    final CalendarStoreActivity activity;

    InventoryLoadTask(final CalendarStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final PurchaseInventory doInBackground(final Object[] args) {
        return this.loadInventory();
    }

    @Override
    protected final void onPostExecute(final PurchaseInventory inventory) {
        final CalendarStoreActivity activity = this.activity;

        activity.inventory = inventory;
        if (inventory != null) {
            // Owned SKUs are the keys of the inventory's purchase map, copied into a new list that
            // addPurchasedSku may extend.
            activity.ownedSkus = new ArrayList<>(inventory.purchases.keySet());

            // Synchronize sku list
            SyncManager.insertMissingSkus(activity, activity.ownedSkus);

            if (activity.pendingPurchase != null && activity.purchaseHelper != null) {
                // Buy pending sku
                activity.purchaseHelper.purchase(activity, activity.pendingPurchase.sku, activity);
            }

        }

        // This runs even when the query failed, in which case the pages are re-posted with
        // whatever ownedSkus held before.
        activity.pagerAdapter.postToAllViews(activity.buildRequestBody());
    }

    private PurchaseInventory loadInventory() {
        try {
            final BillingProvider purchaseHelper = this.activity.purchaseHelper;
            if (purchaseHelper != null) {
                return purchaseHelper.queryInventory();
            }
        } catch (final BillingException e) {
        }
        // A billing failure, or a missing helper, yields null, which onPostExecute treats as no
        // inventory.
        return null;
    }
}
