package standins;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Play billing service, a vendor service that cannot be had here. It answers
 * unpaid: billing is available, but nothing is owned and no purchase goes through (a buy request
 * answers 3, billing unavailable). Only a test's own call to {@link #setBought} has it list an
 * item, with no signature, and answer 7 (already owned) to a buy request for it; the app's
 * signature check keeps such an item unowned.
 */
public final class PlayBillingService extends IInAppBillingService.Stub {

    private final Set<String> owned = new LinkedHashSet<>();

    /** For tests only: the item is listed as bought, unsigned. */
    public void setBought(String sku) {
        owned.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 3);
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (String sku : owned) {
                try {
                    data.add(new JSONObject().put("packageName", packageName).put("productId", sku)
                            .put("purchaseState", 0).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                skus.add(sku);
            }
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return reply;
    }
}
