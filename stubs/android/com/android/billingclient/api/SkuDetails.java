// Stand-in for Play Billing (com.android.billingclient:billing), which can't be had here: the
// store's details of one product. The stand-in store lists none.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    /**
     * Play Billing builds this from the store's JSON; here it has only SKU and type, no price.
     */
    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
