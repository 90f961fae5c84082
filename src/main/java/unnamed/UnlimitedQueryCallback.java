/*
 * Decides unlimited access from the owned in-app purchases at start-up. An empty list clears
 * access and the stored purchase. Otherwise it waits for unlimited-access offers to appear in
 * BillingStore, checking up to three times three seconds apart. It grants access if an
 * acknowledged purchase matches an offer still within its period. If no offer ever loads, access
 * is left unchanged.
 */
package unnamed;

import com.android.billingclient.api.Purchase;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import com.mivelor.zodiac.model.billing.UnlimitedAccess;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class UnlimitedQueryCallback extends Lambda implements Function1 {

    /**
     * The UNLIMITED_ACCESS manager whose purchases are checked; matchesUnlimitedPurchase consumes
     * expired purchases through it.
     */
    final PurchaseManager manager;

    @Override
    public Object invoke(Object o) {
        this.invoke((List) o);
        return Unit.INSTANCE;
    }

    public final void invoke(List<? extends Purchase> purchases) {
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        if (purchases.isEmpty()) {
            // neither a subscription nor an unlimited access is owned: any stored access ends
            SubscriptionManager.INSTANCE.setUnlimitedAccess(false);
            BillingStore.INSTANCE.setSubscription((Purchase) null);
            return;
        }

        // matches the purchases against the known accesses, retrying while no access is loaded yet
        final class AccessCheck extends Lambda implements Function2 {
            @Override
            public Object invoke(Object attempts, Object list) {
                this.invoke(((Number) attempts).intValue(), (List) list);
                return Unit.INSTANCE;
            }

            public final void invoke(final int attempts, final List<? extends Purchase> purchases) {
                Intrinsics.checkNotNullParameter(purchases, "purchases");
                // attempts counts the checks left, and at 0 it returns without touching access.
                // Starting from 3, checks run at about 0, 3 and 6 seconds; the call scheduled at 9
                // seconds does nothing.
                if (attempts == 0) {
                    return;
                }

                // Gathers the cached offer of every period. Only offers already loaded through
                // checkUnlimitedAvailability are present.
                Set accesses = (Set) (new LinkedHashSet());
                for (AccessPeriod period : AccessPeriod.values()) {
                    UnlimitedAccess access = BillingStore.INSTANCE.getUnlimitedAccess(period);
                    if (access != null) {
                        accesses.add(access);
                    }
                }

                if (accesses.isEmpty()) {
                    final class RetryCheck extends Lambda implements Function0 {
                        @Override
                        public Object invoke() {
                            this.run();
                            return Unit.INSTANCE;
                        }

                        public final void run() {
                            AccessCheck.this.invoke(attempts - 1, purchases);
                        }

                        RetryCheck() {
                            super(0);
                        }
                    }
                    // Tries again after three seconds with the same purchase list and one fewer
                    // attempt.
                    AppUtils.INSTANCE.postDelayed(3000L, new RetryCheck());
                    return;
                }

                boolean found = false;
                // The loop does not stop at a match, so every purchase is checked. Expired
                // purchases are still consumed by matchesUnlimitedPurchase, and the last matching
                // purchase is the one stored.
                for (Purchase pur : purchases) {
                    // only a purchase the server verified (and so was acknowledged) grants access;
                    // a rejected or pending one is owned but not acknowledged
                    if (pur.isAcknowledged() && PurchaseManager.Companion.matchesUnlimitedPurchase(PurchaseManager.Companion, accesses, pur, manager)) {
                        SubscriptionManager.INSTANCE.setUnlimitedAccess(true);
                        BillingStore.INSTANCE.setSubscription(pur);
                        found = true;
                    }
                }

                // Access is revoked only when offers were loaded and no purchase matched them.
                if (!found) {
                    SubscriptionManager.INSTANCE.setUnlimitedAccess(false);
                    BillingStore.INSTANCE.setSubscription((Purchase) null);
                }
            }

            AccessCheck() {
                super(2);
            }
        }
        // The first check runs at once on the calling thread, with three attempts.
        new AccessCheck().invoke(3, purchases);
    }

    UnlimitedQueryCallback(PurchaseManager manager) {
        super(1);
        this.manager = manager;
    }

}
