package com.telnetro.ecal.billing.iab.util;

import java.util.HashMap;
import java.util.Map;

/** The items that the user owns, by SKU. */
public final class PurchaseInventory {

    public final Map<String, Purchase> purchases = new HashMap<>();
}
