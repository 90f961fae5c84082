// Stand-in for Play Billing (com.android.billingclient:billing), which can't be had here:
// the connection state callbacks.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
