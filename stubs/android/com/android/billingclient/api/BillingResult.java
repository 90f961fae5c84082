// Stand-in for Play Billing (com.android.billingclient:billing), which can't be had here: the
// result of a billing call, a response code and a message.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /**
     * Unlike Play Billing's BillingResult, this stub has no getDebugMessage().
     */
    public int getResponseCode() {
        return responseCode;
    }
}
