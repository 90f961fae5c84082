package unnamed;

import android.app.Activity;

import java.util.List;

final class SubsQueryCallback extends Lambda implements Function1 {

    final Activity activity;

    @Override
    public Object invoke(Object o) {
        invoke((List) o);
        return Unit.INSTANCE;
    }

    public final void invoke(List<? extends Purchase> purchases) {
        Intrinsics.checkParameterIsNotNull(purchases, "purchases");
        if (purchases.isEmpty()) {
            // no subscription found: check for an unlimited access purchase instead
            PurchaseManager.Companion.access$startUnlimitedFlow(PurchaseManager.Companion, activity);
        } else {
            SubscriptionManager.INSTANCE.setUnlimitedAccess(true);
            BillingStore.Instance.setSubscription((Purchase) CollectionsKt.getOrNull((List) purchases, 0));
        }

    }

    SubsQueryCallback(Activity activity) {
        super(1);
        this.activity = activity;
    }

}
