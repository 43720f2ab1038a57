package com.telnetro.ecal.billing.iab.util;

/** One owned item as the billing service describes it (its purchase data, JSON). */
public final class Purchase {

    final String itemType;
    final String data;

    Purchase(final String itemType, final String data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + this.itemType + "):" + this.data;
    }
}
