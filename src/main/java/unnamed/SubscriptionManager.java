/*
 * Holds a process-wide unlimited-access flag and requests availability checks per access period
 * while billing stays the active tier.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

public final class SubscriptionManager {
    public static final SubscriptionManager INSTANCE = new SubscriptionManager();

    private SubscriptionManager() {
    }

    /**
     * Static, so every use of INSTANCE shares this one value.
     */
    private static boolean unlimitedAccess;

    public final void setUnlimitedAccess(boolean enabled) {
        unlimitedAccess = enabled;
    }

    public final boolean getUnlimitedAccess() {
        return unlimitedAccess;
    }

    /**
     * Goes through every AccessPeriod in declaration order and checks the tier before each call,
     * so a tier change partway through stops the remaining checks. Results go to
     * UnlimitedAccessCallback, which discards them, and nothing in this loop writes
     * unlimitedAccess.
     */
    public final void refreshUnlimitedAccess() {
        AccessPeriod[] values = AccessPeriod.values();
        int length = values.length;
        int i = 0;
        while (i < length) {
            AccessPeriod accessPeriod = values[i];
            // stop as soon as billing is no longer the active tier
            if (RestrictionManager.getInstance().getTier() != RestrictionManager.AccessTier.BILLING) {
                return;
            }
            PurchaseManager.Companion.checkUnlimitedAvailability(accessPeriod, false, UnlimitedAccessCallback.INSTANCE);
            i++;
        }
    }

    public final String periodLabel(AccessPeriod accessPeriod) {
        Intrinsics.checkNotNullParameter(accessPeriod, "period");
        switch (accessPeriod) {
            case WEEKLY:
                return "Week";
            case MONTHLY:
                return "Month";
            case QUARTERLY:
                return "Quarter";
            case YEARLY:
                return "Year";
            default:
                // Reached only by an AccessPeriod constant not listed above.
                throw new NoWhenBranchMatchedException();
        }
    }
}
