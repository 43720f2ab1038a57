/*
 * Google Play in-app billing built on an InAppBilling instance held in helper. startSetup creates
 * that instance and binds to the Play billing service when the package manager can resolve it;
 * otherwise it reports failure straight to onSetupFinished. The other methods read helper under
 * this object's lock and then work on the local copy outside it. launchPurchase guards and sets
 * the instance's async-operation flag, asks the service for a buy intent and launches it with
 * request code 10001, leaving the listener and item type on the instance for handleActivityResult,
 * and dispose unbinds the service and sets helper to null.
 */
package com.telnetro.ecal.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.telnetro.ecal.R;
import com.telnetro.ecal.billing.iab.util.BillingCheckResult;
import com.telnetro.ecal.billing.iab.util.BillingException;
import com.telnetro.ecal.billing.iab.util.BillingServiceConnection;
import com.telnetro.ecal.billing.iab.util.InAppBilling;
import com.telnetro.ecal.billing.iab.util.OnPurchaseFinishedListener;
import com.telnetro.ecal.billing.iab.util.PurchaseInventory;

import java.util.List;

public final class GoogleBillingHelper extends BaseBillingHelper {

    /**
     * Replaced on each startSetup and set to null by dispose; the other methods copy it under this
     * object's lock.
     */
    public InAppBilling helper;

    GoogleBillingHelper(final Context context, final SetupListener listener) {
        super(context, listener);
    }

    @Override
    public void startSetup() {
        final Context context = this.context;
        synchronized (this) {
            this.helper = new InAppBilling(context, context.getString(R.string.playStoreBase64));
            InAppBilling helper = this.helper;
            if (helper.setupDone) {
                throw new IllegalStateException("IAB helper is already set up.");
            }
            helper.logDebug("Starting in-app billing setup.");
            // The service connection is given both the InAppBilling instance and this helper,
            // which is the OnSetupFinishedListener.
            helper.serviceConnection = new BillingServiceConnection(helper, this);
            // Restricting the intent to the com.android.vending package means only the Play Store
            // app's billing service can answer the bind.
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> services = helper.context.getPackageManager().queryIntentServices(intent, 0);
            // If nothing resolves, whether null or an empty list, the connection is discarded and
            // setup fails at once with response 3, without attempting a bind.
            if (services != null && !services.isEmpty()) {
                helper.context.bindService(intent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                helper.serviceConnection = null;
                onSetupFinished(new BillingCheckResult(3, "Billing service unavailable on device."));
            }
        }
    }

    @Override
    public PurchaseInventory queryInventory() throws BillingException {
        InAppBilling helper;
        // The lock covers only reading the field; the inventory query runs on the copied reference
        // outside it.
        synchronized (this) {
            helper = this.helper;
        }
        return helper.queryInventory();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        InAppBilling helper;
        synchronized (this) {
            helper = this.helper;
        }
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void launchPurchase(
            Activity activity, String itemSKU, String itemType,
            OnPurchaseFinishedListener listener
    ) {
        InAppBilling helper;
        synchronized (this) {
            helper = this.helper;
        }
        // checkSetupDone runs first, then the one-operation guard: while asyncInProgress is set, a
        // second purchase throws IllegalStateException instead of starting.
        helper.checkSetupDone("launchPurchaseFlow");
        if (helper.asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (launchPurchaseFlow) because another async operation("
                    + helper.asyncOperation + ") is in progress.");
        }
        // Every failure path below resets asyncInProgress to false before calling the listener,
        // while the launch path leaves it set for the result that arrives later.
        helper.asyncOperation = "launchPurchaseFlow";
        helper.asyncInProgress = true;
        helper.logDebug("Starting async operation: " + "launchPurchaseFlow");
        // A subs purchase fails immediately with -1009 when subscriptions are unsupported;
        // purchases from BaseBillingHelper use inapp and skip this branch.
        if (itemType.equals("subs") && !helper.subscriptionsSupported) {
            helper.asyncInProgress = false;
            listener.onPurchaseFinished(new BillingCheckResult(-1009, "Subscriptions are not available."), null);
        } else {
            try {
                helper.logDebug("Constructing buy intent for " + itemSKU + ", item type: " + itemType);
                // This call goes over the bound service and can throw RemoteException, which is
                // reported below as -1001.
                Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), itemSKU, itemType, "");
                int response = helper.getResponseCodeFromBundle(buyIntentBundle);
                // "Already owned" counts only for an item that a purchase with a verified signature
                // holds; otherwise the purchase fails.
                if (response == 7 && !helper.isOwned(itemSKU)) {
                    // For example, a response of 7 for a SKU that isOwned rejects becomes -1008,
                    // so it is reported as an error and PurchaseFinishedListener routes it to
                    // onFailure rather than onAlreadyOwned.
                    response = -1008;
                }
                // Any nonzero code ends here with the flag cleared and the code passed on; a 7
                // that passed the ownership check reaches the already-owned branch in
                // PurchaseFinishedListener.
                if (response != 0) {
                    helper.logError("Unable to buy item, Error response: " + InAppBilling.getResponseDescription(response));
                    helper.asyncInProgress = false;
                    listener.onPurchaseFinished(new BillingCheckResult(response, "Unable to buy item"), null);
                } else {
                    PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                    helper.logDebug("Launching buy intent for " + itemSKU + ". Request code: 10001");
                    // The request code, listener and item type are stored on the instance so that
                    // the result coming back through handleActivityResult can be matched and
                    // reported; startIntentSenderForResult uses the same 10001.
                    helper.requestCode = 10001;
                    helper.purchaseListener = listener;
                    helper.purchasingItemType = itemType;
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(), 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException e) {
                helper.logError("SendIntentException while launching purchase flow for sku " + itemSKU);
                e.printStackTrace();
                helper.asyncInProgress = false;
                listener.onPurchaseFinished(new BillingCheckResult(-1004, "Failed to send intent."), null);
            } catch (RemoteException e) {
                helper.logError("RemoteException while launching purchase flow for sku " + itemSKU);
                e.printStackTrace();
                helper.asyncInProgress = false;
                listener.onPurchaseFinished(new BillingCheckResult(-1001, "Remote exception while starting purchase flow"), null);
            }
        }
    }

    @Override
    public void dispose() {
        synchronized (this) {
            InAppBilling helper = this.helper;
            helper.logDebug("Disposing.");
            helper.setupDone = false;
            if (helper.serviceConnection != null) {
                helper.logDebug("Unbinding from service.");
                // unbindService throws IllegalArgumentException for a connection that isn't
                // registered; that is only logged, so dispose still clears the fields.
                try {
                    if (helper.context != null) {
                        helper.context.unbindService(helper.serviceConnection);
                    }
                } catch (IllegalArgumentException e) {
                    Log.w("IabHelper", "error unregistering", e);
                }
                helper.serviceConnection = null;
                helper.service = null;
                helper.purchaseListener = null;
            }
            // After this, the other methods read null from helper until startSetup builds a new
            // instance.
            this.helper = null;
        }
    }
}
