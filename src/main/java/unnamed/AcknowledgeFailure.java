/*
 * Runs when Play billing rejects an acknowledgement. It passes the failed purchase to the
 * manager's listener, if one exists, and logs a failure event. AcknowledgeResponseHandler pairs it
 * with AcknowledgeSuccess for the same purchase.
 */
package unnamed;

import com.android.billingclient.api.Purchase;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AcknowledgeFailure extends Lambda implements Function0 {

    final PurchaseManager manager;
    final Purchase purchase;

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        // The listener field is private to PurchaseManager, so it is read through the static
        // accessor. It is null for managers built without a listener.
        BillingListener listener = PurchaseManager.access$getListener$p(manager);
        if (listener != null) {
            listener.onAcknowledgeFailed(purchase);
        }

        Analytics.INSTANCE.logEvent("billing_ack_fail");
    }

    AcknowledgeFailure(PurchaseManager manager, Purchase purchase) {
        super(0);
        this.manager = manager;
        this.purchase = purchase;
    }

}
