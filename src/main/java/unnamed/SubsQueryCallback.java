/*
 * Handles the start-up subscription query. Any owned subscription grants unlimited access and
 * stores the first purchase; an empty list moves on to the unlimited-access purchase check with
 * the same activity.
 */
package unnamed;

import com.android.billingclient.api.Purchase;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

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
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        if (purchases.isEmpty()) {
            // no subscription found: check for an unlimited access purchase instead
            PurchaseManager.Companion.access$startUnlimitedFlow(PurchaseManager.Companion, activity);
        } else {
            SubscriptionManager.INSTANCE.setUnlimitedAccess(true);
            // Only the first purchase is stored; getOrNull cannot miss here because the list is
            // not empty.
            BillingStore.INSTANCE.setSubscription((Purchase) CollectionsKt.getOrNull((List) purchases, 0));
        }

    }

    SubsQueryCallback(Activity activity) {
        super(1);
        this.activity = activity;
    }

}
