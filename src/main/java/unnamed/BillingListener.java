package unnamed;

/**
 * Callbacks for billing events. DefaultImpls supplies empty bodies for the optional ones.
 */
public interface BillingListener {

    final class DefaultImpls {
        public static void $default$onConnected(BillingListener _this) {
        }

        public static void $default$onPurchaseAcknowledged(BillingListener _this, vk purchase) {
            jbu.b(purchase, "purchase");
        }

        public static void $default$onPurchaseSuccess(BillingListener _this, vk purchase) {
            jbu.b(purchase, "purchase");
        }
    }

    void onConnected();

    void onDisconnected();

    void onPurchaseAcknowledged(vk purchase);

    void onPurchaseCancelled();

    void onPurchaseFailed(vk purchase);

    void onPurchaseSuccess(vk purchase);

    void onQueryFinished();

    void onRestored();

    void onRewardAdLoaded();
}
