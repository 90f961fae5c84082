/*
 * Finishes an acknowledged purchase. Subscription and unlimited-access managers turn unlimited
 * access on and store the purchase; then any manager notifies its listener and logs success. It
 * runs at once for an already acknowledged purchase, or later from AcknowledgeResponseHandler.
 */
package unnamed;

import com.android.billingclient.api.Purchase;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AcknowledgeSuccess extends Lambda implements Function0 {

    final PurchaseManager manager;
    final Purchase purchase;

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        // Wish purchases change no access state here; only the listener call and the event follow.
        switch (PurchaseManager.access$getProduct$p(manager)) {
            case SUB:
            case UNLIMITED_ACCESS:
                SubscriptionManager.INSTANCE.setUnlimitedAccess(true);
                BillingStore.INSTANCE.setSubscription(purchase);
                break;
            case WISH:
            default:
                break;
        }

        BillingListener listener = PurchaseManager.access$getListener$p(manager);
        if (listener != null) {
            listener.onAcknowledged();
        }

        Analytics.INSTANCE.logEvent("billing_ack_succ");
    }

    AcknowledgeSuccess(PurchaseManager manager, Purchase purchase) {
        super(0);
        this.manager = manager;
        this.purchase = purchase;
    }

}
