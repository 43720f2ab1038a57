/*
 * Operations available once billing setup succeeds: reading the purchase inventory, which can
 * throw BillingException, starting a purchase for a SKU, and passing activity results back to the
 * billing flow.
 */
package com.telnetro.ecal.billing;

import android.app.Activity;
import android.content.Intent;

import com.telnetro.ecal.billing.iab.util.BillingException;
import com.telnetro.ecal.billing.iab.util.PurchaseInventory;

public interface BillingProvider {

    PurchaseInventory queryInventory() throws BillingException;

    void purchase(final Activity activity, final String itemSKU, final PurchaseCallback callback);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
