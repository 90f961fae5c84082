// Stand-in for Play Billing (com.android.billingclient:billing), which can't be had here:
// the callback of an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
