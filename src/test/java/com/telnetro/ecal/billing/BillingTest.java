package com.telnetro.ecal.billing;

import android.app.Activity;
import android.os.Looper;

import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.billing.iab.util.BillingCheckResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    final List<String> calls = new ArrayList<>();
    BillingProvider provider;

    @Before
    public void setUp() {
        StandIns.register();
    }

    @Test
    public void unpaidFailsAndOnlyABoughtItemIsOwned() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BillingHelper helper = BillingFactory.create(activity, (BillingCheckResult result, BillingProvider p) -> provider = p);
        helper.startSetup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(provider.queryInventory().purchases.isEmpty());
        PurchaseCallback callback = new PurchaseCallback() {
            public void onSuccess(String key) { calls.add("success " + key); }
            public void onCancelled() { calls.add("cancelled"); }
            public void onAlreadyOwned(String sku) { calls.add("owned " + sku); }
            public void onFailure() { calls.add("failure"); }
        };
        provider.purchase(activity, "cal.sports", callback);
        StandIns.billing.setBought("cal.sports");
        provider.purchase(activity, "cal.sports", callback);
        assertEquals("[failure, owned cal.sports]", calls.toString());
        assertEquals("[cal.sports]", provider.queryInventory().purchases.keySet().toString());
        helper.dispose();
    }
}
