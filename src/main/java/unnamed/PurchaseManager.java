/*
 * Drives one Play BillingClient per product type, from query to acknowledgement. Each operation is
 * built as a Runnable. It runs at once when the connected flag is set; otherwise it goes to
 * connect, which runs it only after an OK setup. A paid purchase goes from PurchaseListener to a
 * delayed verifyPurchase, which posts it to a server endpoint and, on a verified reply, schedules
 * acknowledgePurchase. Outcomes reach the optional BillingListener and analytics. At start-up the
 * companion restores access: it queries subscriptions, then unlimited-access purchases. It also
 * loads product catalogues, using a cache.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.model.billing.BillingProduct;
import com.mivelor.zodiac.model.billing.UnlimitedAccess;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * a billing manager bound to a single billing product type. some methods
 * (e.g. query subscription) will be a no-op if called by a manager instance with incompatible
 * billing product type.
 */
public final class PurchaseManager {

    /**
     * Holds the static entry points and is created once through the marker constructor.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Chooses which purchases a manager queries, plus its SKU type, verify endpoint and effect on
     * access. SUB uses the 'subs' SKU type; WISH and UNLIMITED_ACCESS use 'inapp'.
     */
    public enum ProductType {
        SUB,
        WISH,
        UNLIMITED_ACCESS
    }

    /**
     * May be null, so every notification checks it first.
     */
    private final BillingListener listener;

    private final ProductType product;

    /**
     * Built once per manager with PurchaseListener attached, so purchase updates reach this
     * manager's listener.
     */
    private final BillingClient billingClient;
    /**
     * connect sets this from the setup result, and a disconnection clears it. Each operation
     * checks it to decide whether to connect first. It starts false, so the first operation on a
     * new manager always starts a connection.
     */
    private boolean connected;
    protected final void setConnected(final boolean z) {
        connected = z;
    }

    protected final boolean isConnected() {
        return connected;
    }

    /**
     * The context for the client builder, and the Activity that launchBillingFlow uses to show the
     * purchase screen.
     */
    private final Activity activity;

    /**
     * @param activity the activity that initiates the purchase intent.
     * @param product the product type.
     * @param listener an optional listener object, who will be notified by purchase results.
     */
    public PurchaseManager(final Activity activity,
                           final ProductType product,
                           final BillingListener listener) {
        super();
        this.activity = activity;
        this.product = product;
        this.listener = listener;
        // enablePendingPurchases lets the library deliver purchases in the pending state, which
        // PurchaseListener reports through onPurchasePending.
        BillingClient client = BillingClient.newBuilder((Context) this.activity)
                .setListener((PurchasesUpdatedListener) new PurchaseListener(this.listener))
                .enablePendingPurchases().build();
        Intrinsics.checkNotNullExpressionValue(client, "BillingClient\n        .n\u2026chases()\n        .build()");
        this.billingClient = client;
    }

    public PurchaseManager(final Activity activity,
                           final ProductType product,
                           final BillingListener listener,
                           final int mask,
                           final DefaultConstructorMarker marker) {
        // Default-argument entry point: bit 4 of mask marks the listener as omitted. The companion
        // passes 4, and (4 & 4) != 0 makes the listener null; a mask of 0 keeps the given
        // listener.
        this(activity, product, (mask & 4) != 0 ? (BillingListener) null : listener);
    }

    /**
     * Starts the client connection and runs callback only when setup returns OK. On any other code
     * it calls onConnectionFailed and logs, and the waiting operation is dropped, not retried.
     */
    private final void connect(final Function0<Unit> callback) {
        billingClient.startConnection((BillingClientStateListener) (new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Intrinsics.checkNotNullParameter(result, "result");
                // The flag is written before the branch, so after a successful setup later
                // operations on this manager skip reconnecting.
                PurchaseManager.this.setConnected(result.getResponseCode() == 0);
                if (PurchaseManager.this.isConnected()) {
                    callback.invoke();
                } else {
                    BillingListener listener = PurchaseManager.access$getListener$p(PurchaseManager.this);
                    if (listener != null) {
                        listener.onConnectionFailed();
                    }

                    Analytics.INSTANCE.logEvent("billing_connect_fail");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag. The next operation then starts a new connection instead of
                // using the lost one.
                PurchaseManager.this.setConnected(false);
            }
        }));
    }

    /**
     * try to query existing subscriptions, and post the result to callback.
     */
    public final void querySubscriptions(final Function1<? super List<? extends Purchase>, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Managers of any other type return without ever invoking callback, so only a SUB manager
        // gives an answer.
        if (product != PurchaseManager.ProductType.SUB) return;

        Runnable runnable = (Runnable) (new Runnable() {
            @Override
            public final void run() {
                Purchase.PurchasesResult result = PurchaseManager.access$getBillingClient$p(PurchaseManager.this)
                        .queryPurchases("subs");
                Intrinsics.checkNotNullExpressionValue(result, "client.queryPurchases(SkuType.SUBS)");
                // When the query runs, callback gets a non-null list: a non-OK code or a null list
                // becomes an empty list. It runs on whatever thread runs the runnable and is not
                // posted to the main thread.
                if (result.getResponseCode() == 0 && result.getPurchasesList() != null) {
                    Function1 target = callback;
                    List<Purchase> purchases = result.getPurchasesList();
                    Intrinsics.checkNotNullExpressionValue(purchases, "result.purchasesList");
                    target.invoke(purchases);
                } else {
                    callback.invoke(CollectionsKt.emptyList());
                }

            }
        });
        // Runs the query now, or defers it until connect succeeds. If the connection fails,
        // callback is never called.
        if (connected) {
            runnable.run();
        } else {
            connect(new ConnectRunnableWrapper(runnable));
        }
    }

    /**
     * try to query existing unlimited accesses, and post the result to callback.
     */
    public final void queryInAppPurchases(final Function1<? super List<? extends Purchase>, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Only UNLIMITED_ACCESS managers query; other types return silently.
        if (product != PurchaseManager.ProductType.UNLIMITED_ACCESS) return;

        Runnable runnable = (Runnable) (new Runnable() {
            @Override
            public final void run() {
                Purchase.PurchasesResult result = PurchaseManager.access$getBillingClient$p(PurchaseManager.this)
                        .queryPurchases("inapp");
                Intrinsics.checkNotNullExpressionValue(result, "client.queryPurchases(SkuType.INAPP)");
                // A failure is logged as an exception and then reported as an empty list.
                // UnlimitedQueryCallback reads that as no access owned.
                if (result.getResponseCode() == 0 && result.getPurchasesList() != null) {
                    Function1 item;
                    item = callback;
                    List<Purchase> purchases = result.getPurchasesList();
                    Intrinsics.checkNotNullExpressionValue(purchases, "result.purchasesList");
                    item.invoke(purchases);
                } else {
                    Analytics.INSTANCE.logException((Throwable) (new RuntimeException("failed to query purchased item.")));
                    callback.invoke(CollectionsKt.emptyList());
                }

            }
        });
        if (connected) {
            runnable.run();
        } else {
            connect(new InAppRunnableWrapper(runnable));
        }
    }

    /**
     * try to query existing wish purchases, and post the result to callback.
     */
    public final void queryWishPurchases(final Function1<? super Purchase, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Only WISH managers proceed.
        if (product != PurchaseManager.ProductType.WISH) return;

        Runnable runnable = (Runnable) (new Runnable() {
            @Override
            public final void run() {
                Purchase.PurchasesResult result = PurchaseManager.access$getBillingClient$p(PurchaseManager.this)
                        .queryPurchases("inapp");
                Intrinsics.checkNotNullExpressionValue(result, "client.queryPurchases(SkuType.INAPP)");
                // Unlike the other queries, a non-OK code or a null list returns without calling
                // callback at all.
                if (result.getResponseCode() != 0) return;

                List<Purchase> list;
                list = result.getPurchasesList();
                if (list == null) return;

                // For each owned in-app purchase, each coin type whose name appears in the SKU,
                // ignoring case, is stored as the wish coin and reported. A SKU naming two coin
                // types calls callback twice and leaves the later coin stored.
                for (Purchase purchase : list) {
                    for (CoinType coin : CoinType.values()) {
                        Intrinsics.checkNotNullExpressionValue(purchase, "purchase");
                        if (purchase.getSku() != null) {
                            String sku = purchase.getSku();
                            Intrinsics.checkNotNullExpressionValue((Object) sku, "purchase.sku");
                            if (StringsKt.contains((CharSequence) sku, (CharSequence) coin.name(), true)) {
                                ModuleStatus.INSTANCE.setWishCoin(coin);
                                callback.invoke(purchase);
                            }
                        }
                    }

                    Intrinsics.checkNotNullExpressionValue(purchase, "purchase");
                    // An owned purchase that is not yet acknowledged is acknowledged during this
                    // query, outside the verification path.
                    if (!purchase.isAcknowledged()) {
                        PurchaseManager.this.acknowledgePurchase(purchase);
                    }
                }
            }
        });
        if (connected) {
            runnable.run();
        } else {
            connect(new WishRunnableWrapper(runnable));
        }
    }

    /**
     * try to query SkuDetails for a given sku. API callers will be notified when the result is
     * obtained.
     */
    public final void querySkuDetails(final String sku, final Function2<? super Boolean, ? super SkuDetails, Unit> callback) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Builds a query for a single SKU. The SKU type follows the product type: SUB gives
        // 'subs', while WISH and UNLIMITED_ACCESS keep 'inapp'.
        Runnable runnable = (Runnable) (new Runnable() {
            @Override
            public final void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder()
                        .setSkusList(CollectionsKt.listOf(sku));
                String type = "inapp";
                switch (PurchaseManager.access$getProduct$p(PurchaseManager.this)) {
                    case SUB:
                        type = "subs";
                        break;
                    case WISH:
                    case UNLIMITED_ACCESS:
                        break;
                    default:
                        // Unreachable for the three enum values; it only makes the match
                        // exhaustive.
                        throw new NoWhenBranchMatchedException();
                }
                SkuDetailsParams params = builder
                        .setType(type)
                        .build();
                Intrinsics.checkNotNullExpressionValue(params, "SkuDetailsParams.newBuil\u2026\n                .build()");
                PurchaseManager.access$getBillingClient$p(PurchaseManager.this).querySkuDetailsAsync(params, (SkuDetailsResponseListener) (new SkuDetailsResponseListener() {
                    @Override
                    public final void onSkuDetailsResponse(BillingResult result, final List<SkuDetails> list) {
                        Intrinsics.checkNotNullExpressionValue(result, "result");
                        // Each outcome is posted to the main thread, so callback runs there. A
                        // non-empty list gives (true, first details); an empty list or a non-OK
                        // code gives (false, null). Only the first entry is used because exactly
                        // one SKU was requested.
                        if (result.getResponseCode() == 0) {
                            if (list.isEmpty()) {
                                final class NotifyEmpty extends Lambda implements Function0 {
                                    @Override
                                    public Object invoke() {
                                        run();
                                        return Unit.INSTANCE;
                                    }

                                    public final void run() {
                                        callback.invoke(false, null);
                                    }

                                    NotifyEmpty() {
                                        super(0);
                                    }
                                }
                                ZodiacApp.Companion.getMainThread().post(new NotifyEmpty());
                            } else {
                                final class NotifyFound extends Lambda implements Function0 {
                                    @Override
                                    public Object invoke() {
                                        run();
                                        return Unit.INSTANCE;
                                    }

                                    public final void run() {
                                        callback.invoke(true, list.get(0));
                                    }

                                    NotifyFound() {
                                        super(0);
                                    }
                                }
                                ZodiacApp.Companion.getMainThread().post(new NotifyFound());
                            }
                        } else {
                            // The logged message is the lower-cased code name from describeResult;
                            // for example, code 4 logs 'item_unavailable'.
                            Analytics.INSTANCE.logException((Throwable) (new RuntimeException(PurchaseManager.this.describeResult(result))));
                            final class NotifyError extends Lambda implements Function0 {
                                @Override
                                public Object invoke() {
                                    run();
                                    return Unit.INSTANCE;
                                }

                                public final void run() {
                                    callback.invoke(false, null);
                                }

                                NotifyError() {
                                    super(0);
                                }
                            }
                            ZodiacApp.Companion.getMainThread().post(new NotifyError());
                        }

                    }
                }));
            }
        });
        if (connected) {
            runnable.run();
        } else {
            connect(new SkuRunnableWrapper(runnable));
        }
    }

    /**
     * launches the Google Play billing flow. API callers will be notified the result only via
     * BillingListener.
     */
    public final void launchBillingFlow(final SkuDetails detail) {
        Intrinsics.checkNotNullParameter(detail, "detail");
        // No product-type check is needed here. The flow's outcome arrives only through
        // PurchaseListener, never through a return value.
        Runnable runnable = (Runnable) (new Runnable() {
            @Override
            public final void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(detail)
                        .build();
                Intrinsics.checkNotNullExpressionValue(params, "BillingFlowParams.newBui\u2026\n                .build()");
                PurchaseManager.access$getBillingClient$p(PurchaseManager.this).launchBillingFlow(PurchaseManager.access$getActivity$p(PurchaseManager.this), params);
            }
        });
        if (connected) {
            runnable.run();
        } else {
            connect(new FlowRunnableWrapper(runnable));
        }
    }

    /**
     * triggers an Internet query in order to verify the purchase. API callers will be notified the
     * result via BillingListener. a successful verification leads to acknowledgePurchase.
     */
    public final void verifyPurchase(final Purchase purchase) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        // The request body carries the purchase token, order id, SKU and the app's package name.
        Map params = MapsKt.mapOf(TuplesKt.to("token", purchase.getPurchaseToken()), TuplesKt.to("order", purchase.getOrderId()), TuplesKt.to("sku", purchase.getSku()), TuplesKt.to("app", ZodiacApp.Companion.getInstance().getPackageName()));
        String url;
        // Each product type posts to its own endpoint; for example, WISH posts to
        // /wishcoin/verify.
        switch (product) {
            case SUB:
                url = "/sub/verify";
                break;
            case WISH:
                url = "/wishcoin/verify";
                break;
            case UNLIMITED_ACCESS:
                url = "/unlimited/verify";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        final class VerifyCallback extends Lambda implements Function1 {
            @Override
            public Object invoke(Object response) {
                invoke((ApiResponses.Response) response);
                return Unit.INSTANCE;
            }

            public final void invoke(final ApiResponses.Response response) {
                Intrinsics.checkNotNullParameter(response, "response");
                // A non-SUCC API status is reported as a verification failure without reading the
                // body.
                if (response.getStatus() == ApiResponses.ErrorCode.SUCC) {
                    final class HandleVerification extends Lambda implements Function0 {
                        @Override
                        public Object invoke() {
                            run();
                            return Unit.INSTANCE;
                        }

                        public final void run() {
                            boolean verified;
                            try {
                                // The body must be JSON with a boolean 'verified' field. A parse
                                // error or a missing field is only logged, and then neither a
                                // listener call nor an acknowledgement happens.
                                JSONObject json = new JSONObject(response.getContent());
                                verified = json.getBoolean("verified");
                                if (verified) {
                                    BillingListener listener = PurchaseManager.access$getListener$p(PurchaseManager.this);
                                    if (listener != null) {
                                        listener.onVerified();
                                    }

                                    final class AcknowledgeAfterVerify extends Lambda implements Function0 {
                                        @Override
                                        public Object invoke() {
                                            run();
                                            return Unit.INSTANCE;
                                        }

                                        public final void run() {
                                            PurchaseManager.this.acknowledgePurchase(purchase);
                                        }

                                        AcknowledgeAfterVerify() {
                                            super(0);
                                        }
                                    }
                                    // The acknowledgement runs one second after the listener has
                                    // been told.
                                    AppUtils.INSTANCE.postDelayed(1000L, new AcknowledgeAfterVerify());
                                    Analytics.INSTANCE.logEvent("billing_verify_succ");
                                } else {
                                    BillingListener listener = PurchaseManager.access$getListener$p(PurchaseManager.this);
                                    if (listener != null) {
                                        listener.onVerificationFailed(purchase);
                                    }

                                    // Only a rejected WISH purchase is still acknowledged.
                                    // Rejected SUB or unlimited purchases stay unacknowledged, so
                                    // UnlimitedQueryCallback's isAcknowledged test leaves them
                                    // out.
                                    if (PurchaseManager.access$getProduct$p(PurchaseManager.this) == PurchaseManager.ProductType.WISH) {
                                        final class AcknowledgeAfterReject extends Lambda implements Function0 {
                                            @Override
                                            public Object invoke() {
                                                run();
                                                return Unit.INSTANCE;
                                            }

                                            public final void run() {
                                                PurchaseManager.this.acknowledgePurchase(purchase);
                                            }

                                            AcknowledgeAfterReject() {
                                                super(0);
                                            }
                                        }
                                        AppUtils.INSTANCE.postDelayed(1000L, new AcknowledgeAfterReject());
                                    }

                                    Analytics.INSTANCE.logEvent("billing_verify_fail");
                                }
                            } catch (Exception e) {
                                Analytics.INSTANCE.logException((Throwable) e);
                            }

                        }

                        HandleVerification() {
                            super(0);
                        }
                    }
                    // Listener calls and the scheduling of the acknowledgement all run on the main
                    // thread.
                    ZodiacApp.Companion.getMainThread().post(new HandleVerification());
                } else {
                    final class NotifyVerifyFailure extends Lambda implements Function0 {
                        @Override
                        public Object invoke() {
                            run();
                            return Unit.INSTANCE;
                        }

                        public final void run() {
                            BillingListener listener = PurchaseManager.access$getListener$p(PurchaseManager.this);
                            if (listener != null) {
                                listener.onVerificationFailed(purchase);
                            }

                            Analytics.INSTANCE.logEvent("billing_verify_fail");
                        }

                        NotifyVerifyFailure() {
                            super(0);
                        }
                    }
                    ZodiacApp.Companion.getMainThread().post(new NotifyVerifyFailure());
                }

            }

            VerifyCallback() {
                super(1);
            }
        }
        // The call returns at once; the result comes back only through VerifyCallback.
        ZodiacApp.Companion.getApi().post(url, params, new VerifyCallback());
    }

    /**
     * Both outcome actions are built first. An already acknowledged purchase runs the success path
     * at once without a library call, so a repeat call just reapplies its effects. Unlike the
     * query methods, this does not call connect, so the client must already be connected.
     */
    public final void acknowledgePurchase(final Purchase purchase) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        AcknowledgeSuccess success = new AcknowledgeSuccess(this, purchase);
        AcknowledgeFailure failure = new AcknowledgeFailure(this, purchase);
        if (purchase.isAcknowledged()) {
            success.run();
        } else {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            Intrinsics.checkNotNullExpressionValue(params, "AcknowledgePurchaseParam\u2026ken)\n            .build()");
            billingClient.acknowledgePurchase(params, (AcknowledgePurchaseResponseListener) new AcknowledgeResponseHandler(success, failure));
        }
    }

    public final void consumePurchase(final Purchase purchase) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        // Subscriptions are never consumed. In-app purchases are consumed, which the library needs
        // before the same item can be bought again.
        if (product == PurchaseManager.ProductType.SUB) return;

        Runnable runnable = (Runnable) (new Runnable() {
            @Override
            public final void run() {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                Intrinsics.checkNotNullExpressionValue(params, "ConsumeParams.newBuilder\u2026\n                .build()");
                // The shared ConsumeResponseHandler only logs the outcome; no result reaches the
                // caller.
                PurchaseManager.access$getBillingClient$p(PurchaseManager.this).consumeAsync(params, (ConsumeResponseListener) ConsumeResponseHandler.INSTANCE);
            }
        });
        if (connected) {
            runnable.run();
        } else {
            connect(new ConsumeRunnableWrapper(runnable));
        }
    }

    /**
     * Turns a response code into a lower-case name for logs; for example, -3 gives
     * 'service_timeout'. Code 6, code 0 (OK) and any code outside -3 to 8 all give
     * 'unknown_error'.
     */
    protected final String describeResult(BillingResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        int code = result.getResponseCode();
        String name;
        switch (code) {
            case -3:
                name = "SERVICE_TIMEOUT";
                break;
            case -2:
                name = "FEATURE_NOT_SUPPORTED";
                break;
            case -1:
                name = "SERVICE_DISCONNECTED";
                break;
            case 1:
                name = "USER_CANCELED";
                break;
            case 2:
                name = "SERVICE_UNAVAILABLE";
                break;
            case 3:
                name = "BILLING_UNAVAILABLE";
                break;
            case 4:
                name = "ITEM_UNAVAILABLE";
                break;
            case 5:
                name = "DEVELOPER_ERROR";
                break;
            case 6:
                name = "UNKNOWN_ERROR";
                break;
            case 7:
                name = "ITEM_ALREADY_OWNED";
                break;
            case 8:
                name = "ITEM_NOT_OWNED";
                break;
            default:
                name = "UNKNOWN_ERROR";
        }

        String described = name;
        // Locale.ROOT keeps the lower-casing independent of the device language.
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "Locale.ROOT");
        described = described.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue((Object) described, "(this as java.lang.String).toLowerCase(locale)");
        return described;
    }

    // Static forwarders to the companion, for Kotlin callers that name these on the class.
    public static void startSubscriptionFlow(Activity activity) {
        Companion.startSubscriptionFlow(activity);
    }

    public static void checkWishAvailability(boolean lookupCache,
                                             Function2<? super Boolean, ? super Map<CoinType, BillingProduct>, Unit> callback) {
        Companion.checkWishAvailability(lookupCache, callback);
    }

    public static void checkUnlimitedAvailability(AccessPeriod period, boolean lookupCache,
                                                  Function2<? super Boolean, ? super UnlimitedAccess, Unit> callback) {
        Companion.checkUnlimitedAvailability(period, lookupCache, callback);
    }

    /**
     * These static accessors let the nested classes and the separate callback classes read this
     * class's private fields.
     */
    public static final PurchaseManager.ProductType access$getProduct$p(PurchaseManager manager) {
        return manager.product;
    }

    public static final BillingListener access$getListener$p(PurchaseManager manager) {
        return manager.listener;
    }

    public static final BillingClient access$getBillingClient$p(PurchaseManager manager) {
        return manager.billingClient;
    }

    public static final Activity access$getActivity$p(PurchaseManager manager) {
        return manager.activity;
    }

    /**
     * Receives every purchase update from the client, including those from launchBillingFlow, and
     * reports each one to the listener and analytics.
     */
    public final class PurchaseListener implements PurchasesUpdatedListener {
        private final BillingListener listener;

        public PurchaseListener(BillingListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
            Intrinsics.checkNotNullParameter(result, "result");
            // With OK and a list, each purchase is handled by its state. In the billing library 1
            // is PURCHASED and 2 is PENDING; any other state is reported as a failure and logged
            // as an exception.
            if (result.getResponseCode() == 0 && list != null) {
                for (Purchase purchase : list) {
                    int state = purchase.getPurchaseState();
                    if (state != 1) {
                        if (state != 2) {
                            if (listener != null) {
                                listener.onPurchaseFailed();
                            }
                            Analytics.INSTANCE.logException((Throwable) new IllegalStateException("purchase ends up in unknown state"));
                            continue;
                        }
                        if (listener != null) {
                            listener.onPurchasePending();
                        }
                        Analytics.INSTANCE.logEvent("billing_purchase_pending");
                        continue;
                    }
                    if (listener != null) {
                        listener.onPurchasePaid(purchase);
                    }
                    // the paid purchase gets verified after a short delay
                    AppUtils.INSTANCE.postDelayed(1000L, new PurchaseRetry(purchase, PurchaseManager.this));
                    // Event names end with the product type's name; for example, a paid wish
                    // purchase logs billing_purchase_paid_WISH.
                    Analytics.INSTANCE.logEvent("billing_purchase_paid_" + PurchaseManager.access$getProduct$p(PurchaseManager.this));
                }
            } else if (result.getResponseCode() == 1) {
                if (listener != null) {
                    listener.onPurchaseCanceled();
                }
                Analytics.INSTANCE.logEvent("billing_purchase_abandon_" + PurchaseManager.access$getProduct$p(PurchaseManager.this));
            } else {
                if (listener != null) {
                    listener.onPurchaseFailed();
                }
                Analytics.INSTANCE.logEvent("billing_purchase_fail_" + PurchaseManager.access$getProduct$p(PurchaseManager.this));
                // Any other code counts as a failure, and its described name is added to the
                // logged exception.
                Analytics.INSTANCE.logException((Throwable) new IllegalStateException("purchase failure: " + PurchaseManager.this.describeResult(result)));
            }
        }
    }

    public static final class Companion {
        /**
         * starts a subscription query. API callers will be notified of the result via
         * BillingStore.
         */
        public final void startSubscriptionFlow(final Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // Does nothing unless the access tier is BILLING.
            if (RestrictionManager.getInstance()
                    .getTier() != RestrictionManager.AccessTier.BILLING) return;

            // A stored subscription grants access at once, before the query confirms it.
            if (BillingStore.INSTANCE.getSubscription() != null) {
                SubscriptionManager.INSTANCE.setUnlimitedAccess(true);
            }

            // Uses the default-argument constructor with mask 4, so this manager has no listener.
            PurchaseManager manager = new PurchaseManager(activity, PurchaseManager.ProductType.SUB,
                    (BillingListener) null, 4, (DefaultConstructorMarker) null);
            // When no subscription is found, SubsQueryCallback goes on to the unlimited-access
            // check.
            manager.querySubscriptions(new SubsQueryCallback(activity));
        }

        private final void startUnlimitedFlow(final Activity activity) {
            PurchaseManager manager = new PurchaseManager(activity, PurchaseManager.ProductType.UNLIMITED_ACCESS,
                    (BillingListener) null, 4, (DefaultConstructorMarker) null);
            // The callback receives the manager so it can consume expired unlimited purchases
            // through it.
            manager.queryInAppPurchases(new UnlimitedQueryCallback(manager));
        }

        /**
         * Returns true at the first access whose SKU equals the purchase's SKU and whose period
         * has not run out. A matching but expired access logs an event and consumes the purchase,
         * and the search goes on.
         */
        private final boolean matchesUnlimitedPurchase(Set<UnlimitedAccess> accesses, Purchase purchase,
                                                       PurchaseManager manager) {
            for (UnlimitedAccess access : accesses) {
                if (Intrinsics.areEqual((Object) access.getSku(), (Object) purchase.getSku())) {
                    AccessPeriod period = access.getPeriod();
                    int days;
                    switch (period) {
                        case WEEKLY:
                            days = 7;
                            break;
                        case MONTHLY:
                            days = 31;
                            break;
                        case QUARTERLY:
                            days = 93;
                            break;
                        case YEARLY:
                            days = 366;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }

                    // days elapsed since the purchase, against the length of the access period
                    if ((float) (ZodiacApp.Companion.getApi().getServerTime() - purchase.getPurchaseTime()) / 1000 / 3600 / 24 <= days) {
                        return true;
                    }
                    Analytics.INSTANCE.logEvent("billing_purchase_expired");
                    manager.consumePurchase(purchase);
                }
            }
            return false;
        }

        public final void checkWishAvailability(boolean lookupCache,
                                                final Function2<? super Boolean, ? super Map<CoinType, BillingProduct>, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            // The cache is used only when it holds a product for every coin type; a partial map
            // triggers a network load. A cache hit calls callback directly on the caller's thread.
            if (lookupCache) {
                Map<CoinType, BillingProduct> items = BillingStore.INSTANCE.getCoinProducts();
                if (items.size() == CoinType.values().length) {
                    callback.invoke(true, items);
                    return;
                }
            }

            // The fallback posts (false, empty map) to the main thread when loading fails.
            SubsFallback fallback = new SubsFallback(callback);
            ZodiacApp.Companion.getApi().get("/wishcoin/available", MapsKt.emptyMap(),
                    new SubsLoader(callback, fallback));
        }

        public final void checkUnlimitedAvailability(final AccessPeriod period, boolean lookupCache,
                                                     final Function2<? super Boolean, ? super UnlimitedAccess, Unit> callback) {
            Intrinsics.checkNotNullParameter(period, "period");
            Intrinsics.checkNotNullParameter(callback, "callback");
            // A cached access for this period answers at once on the caller's thread, without
            // posting to the main thread.
            if (lookupCache) {
                UnlimitedAccess access = BillingStore.INSTANCE.getUnlimitedAccess(period);
                UnlimitedAccess cached = access;
                if (access != null) {
                    callback.invoke(true, cached);
                    return;
                }
            }

            UnlimitedFallback fallback = new UnlimitedFallback(callback);
            // The period is sent by its enum name, and UnlimitedLoader rejects a reply whose
            // period differs.
            Map params = MapsKt.mapOf(TuplesKt.to("period", period.name()));
            ZodiacApp.Companion.getApi().get("/unlimited/available", params,
                    new UnlimitedLoader(period, callback, fallback));
        }

        private Companion() {
        }

        /**
         * Static bridges that let the separate callback classes call the companion's private
         * methods.
         */
        public static final void access$startUnlimitedFlow(PurchaseManager.Companion companion, Activity activity) {
            companion.startUnlimitedFlow(activity);
        }

        public static final boolean matchesUnlimitedPurchase(PurchaseManager.Companion companion, Set set, Purchase purchase, PurchaseManager manager) {
            return companion.matchesUnlimitedPurchase(set, purchase, manager);
        }

        /**
         * The marker constructor used to create the static Companion field.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
