// Stand-in for Play Billing (com.android.billingclient:billing), which can't be had here:
// the callback for purchases made or failed in a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
