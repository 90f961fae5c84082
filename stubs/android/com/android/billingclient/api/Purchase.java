// Stand-in for Play Billing (com.android.billingclient:billing), which can't be had here: one
// purchase, a plain value (Gson-serializable). Only a test creates one (see BillingClient's test
// hooks); the stand-in billing service itself never sells anything.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    /** Purchase states: 0 unspecified, 1 purchased (paid), 2 pending. */
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    private final boolean acknowledged;

    /**
     * This takes each field directly, unlike Play Billing's Purchase, which is made from the
     * purchase's JSON text and its signature.
     */
    public Purchase(String orderId, String sku, String purchaseToken, long purchaseTime,
                    int purchaseState, boolean acknowledged) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Play Billing's Purchase has no such method; acknowledgePurchase uses it to put an
     * acknowledged copy in place of the stored one.
     */
    Purchase withAcknowledged(boolean value) {
        return new Purchase(orderId, sku, purchaseToken, purchaseTime, purchaseState, value);
    }

    /** The answer of BillingClient.queryPurchases. */
    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
