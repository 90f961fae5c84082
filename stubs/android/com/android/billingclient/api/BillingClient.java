// Stand-in for Play Billing (com.android.billingclient:billing), which can't be had here. The
// client connects at once, lists no purchases and no SKU details, and a purchase flow answers
// BILLING_UNAVAILABLE: nothing is ever sold by the stand-in itself. Callbacks are posted to the
// main looper. Only a test's own call puts purchases or products in its store (the *ForTest
// hooks below); the app never calls them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // The store: owned purchases by SKU type, the products listed, and the purchase the next
    // flow completes with. All empty unless a test fills them.
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static final List<SkuDetails> products = new ArrayList<>();
    private static Purchase nextFlowPurchase;
    private static String nextFlowType;

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is dropped in this stub, whereas Play Billing's builder keeps it and its build()
     * throws when none was given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This has no effect here, and build() works without it, whereas Play Billing's build()
         * throws when pending purchases were never enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    /**
     * No Play service is bound and onBillingServiceDisconnected is never called in this stub,
     * unlike Play Billing, whose connection can drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        synchronized (owned) {
            List<Purchase> list = owned.get(skuType);
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK),
                    list == null ? new ArrayList<>() : new ArrayList<>(list));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (owned) {
            for (SkuDetails details : products) {
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * The activity is ignored and no purchase screen appears; Play Billing shows one and tells the
     * listener only after the user acts, while here the answer is posted right away.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult answer;
        final List<Purchase> bought;
        synchronized (owned) {
            SkuDetails details = params.getSkuDetails();
            if (!ready) {
                answer = result(BillingResponseCode.SERVICE_DISCONNECTED);
                bought = null;
            } else if (nextFlowPurchase != null && details != null
                    && nextFlowPurchase.getSku().equals(details.getSku()) && nextFlowType.equals(details.getType())) {
                addOwned(nextFlowType, nextFlowPurchase);
                answer = result(BillingResponseCode.OK);
                bought = Collections.singletonList(nextFlowPurchase);
                nextFlowPurchase = null;
                nextFlowType = null;
            } else {
                answer = result(BillingResponseCode.BILLING_UNAVAILABLE);
                bought = null;
            }
        }
        main.post(() -> listener.onPurchasesUpdated(answer, bought));
        return answer;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            synchronized (owned) {
                for (List<Purchase> list : owned.values()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                            list.set(i, list.get(i).withAcknowledged(true));
                            code = BillingResponseCode.OK;
                        }
                    }
                }
            }
        }
        final BillingResult answer = result(code);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            synchronized (owned) {
                List<Purchase> list = owned.get(SkuType.INAPP);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                            list.remove(i);
                            code = BillingResponseCode.OK;
                            break;
                        }
                    }
                }
            }
        }
        final BillingResult answer = result(code);
        main.post(() -> responseListener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    private static void addOwned(String skuType, Purchase purchase) {
        List<Purchase> list = owned.get(skuType);
        if (list == null) {
            list = new ArrayList<>();
            owned.put(skuType, list);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPurchaseToken().equals(purchase.getPurchaseToken())) {
                list.remove(i);
                break;
            }
        }
        list.add(purchase);
    }

    // ---- Test hooks: only tests call these. ----

    /** A test's own purchase: from now on queryPurchases(skuType) lists it. */
    public static void addOwnedPurchaseForTest(String skuType, Purchase purchase) {
        synchronized (owned) {
            addOwned(skuType, purchase);
        }
    }

    /** A test's own product: SKU details queries for its SKU and type list it. */
    public static void addSkuDetailsForTest(SkuDetails details) {
        synchronized (owned) {
            products.add(details);
        }
    }

    /**
     * A test's own purchase for the next flow launched for the same SKU and type: that flow answers
     * OK with this purchase (which becomes owned) instead of BILLING_UNAVAILABLE.
     */
    public static void setNextPurchaseForTest(String skuType, Purchase purchase) {
        synchronized (owned) {
            nextFlowType = skuType;
            nextFlowPurchase = purchase;
        }
    }

    /** Empties the store again. */
    public static void resetForTest() {
        synchronized (owned) {
            owned.clear();
            products.clear();
            nextFlowPurchase = null;
            nextFlowType = null;
        }
    }
}
