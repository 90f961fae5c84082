// Stand-in for Play Billing (com.android.billingclient:billing), which can't be had here:
// the callback of a consumption.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
