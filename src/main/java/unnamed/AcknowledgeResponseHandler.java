package unnamed;

final class AcknowledgeResponseHandler implements AcknowledgePurchaseResponseListener {

    final AcknowledgeSuccess success;
    final AcknowledgeFailure failure;

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        Intrinsics.checkExpressionValueIsNotNull(result, "result");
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
