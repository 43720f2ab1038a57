/*
 * Plain holder pairing a product SKU with its price string; both fields are public and can be
 * reassigned.
 */
package com.telnetro.ecal.billing;

public final class ProductInfo {

    public String price;
    public String sku;

    public ProductInfo(final String sku, final String price) {
        this.price = price;
        this.sku = sku;
    }
}
