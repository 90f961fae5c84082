package unnamed;

import com.android.billingclient.api.Purchase;

/**
 * Callbacks for billing events, with empty default bodies so a listener overrides only the ones
 * it needs.
 */
public interface BillingListener {

    default void onConnectionFailed() {
    }

    default void onPurchaseCanceled() {
    }

    default void onPurchasePaid(Purchase purchase) {
    }

    default void onPurchasePending() {
    }

    default void onPurchaseFailed() {
    }

    default void onVerified() {
    }

    default void onVerificationFailed(Purchase purchase) {
    }

    default void onAcknowledged() {
    }

    default void onAcknowledgeFailed(Purchase purchase) {
    }
}
