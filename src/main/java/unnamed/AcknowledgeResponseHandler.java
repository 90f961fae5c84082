/*
 * Sends the result of one acknowledge request to one of two actions that
 * PurchaseManager.acknowledgePurchase prepared for the same purchase.
 */
package unnamed;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import kotlin.jvm.internal.Intrinsics;

final class AcknowledgeResponseHandler implements AcknowledgePurchaseResponseListener {

    final AcknowledgeSuccess success;
    final AcknowledgeFailure failure;

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        Intrinsics.checkNotNullExpressionValue(result, "result");
        // Code 0 is the library's OK. Every other code runs the failure path, including
        // USER_CANCELED and SERVICE_DISCONNECTED.
        if (result.getResponseCode() == 0) {
            success.run();
        } else {
            failure.run();
        }
    }

    AcknowledgeResponseHandler(AcknowledgeSuccess success, AcknowledgeFailure failure) {
        this.success = success;
        this.failure = failure;
    }

}
