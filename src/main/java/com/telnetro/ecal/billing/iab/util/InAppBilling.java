/*
 * Holds the state of one billing session. BillingServiceConnection fills service, setupDone and
 * subscriptionsSupported, and queryInventory and handleActivityResult both pass checkSetupDone
 * first. queryInventory pages through getPurchases using the continuation token and keeps only
 * purchases whose signature verifies against the Base64 X.509 RSA key; isOwned narrows that to one
 * SKU. A purchase flow must set requestCode, purchaseListener and purchasingItemType before its
 * screen returns. handleActivityResult then matches the code, uses the listener once and maps the
 * outcome to a BillingCheckResult.
 */
package com.telnetro.ecal.billing.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * The state of one connection to the Play billing service (in-app billing API version 3): set up
 * by GoogleBillingHelper and {@link BillingServiceConnection}; reads the owned items and the
 * result of a purchase screen. A purchase counts only when its signature verifies with the app's
 * public key.
 */
public final class InAppBilling {

    /**
     * Indexed by response codes 0 to 8. getResponseDescription falls back for any other code,
     * including the negative local codes.
     */
    private static final String[] DESCRIPTIONS = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
        "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};

    public final Context context;
    final String publicKey;
    public boolean setupDone;
    public ServiceConnection serviceConnection;
    public IInAppBillingService service;
    public boolean asyncInProgress;
    public String asyncOperation = "";
    public boolean subscriptionsSupported;
    /**
     * Only onActivityResult calls whose request code equals this value reach the purchase
     * listener.
     */
    public int requestCode;
    public OnPurchaseFinishedListener purchaseListener;
    public String purchasingItemType;

    public InAppBilling(final Context context, final String base64PublicKey) {
        // Keeping the application context means holding this helper does not hold an activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void logDebug(final String message) {
        Log.d("IabHelper", message);
    }

    public void logError(final String message) {
        Log.e("IabHelper", "In-app billing error: " + message);
    }

    /**
     * IllegalStateException is unchecked, so isOwned's BillingException catch does not cover it.
     * Calling isOwned before setup throws.
     */
    public void checkSetupDone(final String operation) {
        if (!this.setupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Whether the signature (SHA1withRSA, Base64) of the purchase data verifies with the public key (X.509, Base64). */
    boolean verifyPurchase(final String purchaseData, final String signature) {
        // A missing signature never verifies, so such a purchase is dropped.
        if (signature == null) {
            return false;
        }
        try {
            // Bad Base64 in the key or the signature throws IllegalArgumentException. The catch
            // turns that into false, like any crypto failure.
            final byte[] key = Base64.decode(this.publicKey, Base64.DEFAULT);
            final Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            // The purchase JSON is verified as its exact UTF-8 bytes; any reformatting of the
            // string would fail verification.
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (final GeneralSecurityException | IllegalArgumentException e) {
            logError("Purchase signature verification failed: " + e);
            return false;
        }
    }

    /** Whether the item is owned by a purchase whose signature verifies. */
    public boolean isOwned(final String sku) {
        try {
            // Any billing failure answers false, the same as not owned. The whole inventory is
            // fetched to answer for one SKU.
            return queryInventory().purchases.containsKey(sku);
        } catch (final BillingException e) {
            return false;
        }
    }

    /** The items owned, page by page as the service hands them; a purchase whose signature does not verify is left out. */
    public PurchaseInventory queryInventory() throws BillingException {
        checkSetupDone("queryInventory");
        final PurchaseInventory inventory = new PurchaseInventory();
        // null asks for the first page, and each reply's token asks for the next one. An absent or
        // empty token ends the loop.
        String continueToken = null;
        try {
            do {
                final Bundle owned = this.service.getPurchases(3, this.context.getPackageName(), "inapp", continueToken);
                final int response = getResponseCodeFromBundle(owned);
                if (response != 0) {
                    throw new BillingException("Error refreshing inventory: " + getResponseDescription(response));
                }
                final ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                final ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                final ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The three lists are parallel by index. Without a signature list, every item
                // fails verification.
                for (int i = 0; i < skus.size(); i++) {
                    if (verifyPurchase(data.get(i), signatures == null ? null : signatures.get(i))) {
                        // A SKU seen again on a later page replaces its earlier entry.
                        inventory.purchases.put(skus.get(i), new Purchase("inapp", data.get(i)));
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && continueToken.length() > 0);
        } catch (final RemoteException e) {
            // A RemoteException is wrapped so that callers handle a single checked type.
            throw new BillingException("Remote exception while refreshing inventory.");
        }
        return inventory;
    }

    /** Hands the result of the purchase screen to the purchase listener; false if it is not one. */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Unrelated request codes, or results with no pending purchase, return false before the
        // setup check, so they never throw.
        if (requestCode != this.requestCode || this.purchaseListener == null) {
            return false;
        }
        checkSetupDone("handleActivityResult");
        this.asyncInProgress = false;
        final OnPurchaseFinishedListener listener = this.purchaseListener;
        // The listener is cleared before it is called, so a second result for the same code
        // returns false instead of reporting twice.
        this.purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingCheckResult(-1002, "Null data in IAB result"), null);
            return true;
        }
        final int response = getResponseCodeFromBundle(data.getExtras());
        final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // RESULT_OK with code 0, purchase data and a verified signature is a success. RESULT_OK
        // otherwise reports the service code, or -1008 when the service said 0 (for example, the
        // signature fails). RESULT_CANCELED gives -1005, and any other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && response == 0 && purchaseData != null
                && verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onPurchaseFinished(new BillingCheckResult(0, "Success"), new Purchase(this.purchasingItemType, purchaseData));
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingCheckResult(response == 0 ? -1008 : response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingCheckResult(-1005, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingCheckResult(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    /** The RESPONSE_CODE of a reply; a missing one means OK. */
    public int getResponseCodeFromBundle(final Bundle bundle) {
        // A missing bundle or RESPONSE_CODE counts as 0. Reading through Number accepts both an
        // Integer and a Long.
        final Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        return ((Number) code).intValue();
    }

    public static String getResponseDescription(final int code) {
        // For example, 7 gives "Item Already Owned", and -1005 gives "-1005:Unknown".
        if (code >= 0 && code < DESCRIPTIONS.length) {
            return DESCRIPTIONS[code];
        }
        return code + ":Unknown";
    }
}
