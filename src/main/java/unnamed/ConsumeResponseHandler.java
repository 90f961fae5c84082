/*
 * One shared, stateless listener for consume results. It ignores the token and only logs a success
 * or failure event, so callers never learn the outcome.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import kotlin.jvm.internal.Intrinsics;

final class ConsumeResponseHandler implements ConsumeResponseListener {

    public static final ConsumeResponseHandler INSTANCE = new ConsumeResponseHandler();

    @Override
    public final void onConsumeResponse(BillingResult result, String token) {
        Intrinsics.checkNotNullExpressionValue(result, "result");
        if (result.getResponseCode() == 0) {
            Analytics.INSTANCE.logEvent("billing_consume_succ");
        } else {
            Analytics.INSTANCE.logEvent("billing_consume_fail");
        }

    }

}
