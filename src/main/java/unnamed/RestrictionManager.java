/*
 * Decides whether gated content is restricted, using an access tier, a reward date kept in Prefs
 * and the subscription state. There is one shared instance. init sets the tier from a string
 * resource, and getTier throws until init has run. isRestricted reads the tier without that check,
 * so before init it sees FREE.
 */
package unnamed;

import com.mivelor.zodiac.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

import android.content.Context;

public final class RestrictionManager {
    /**
     * Another route to the same single instance.
     */
    public static final InstanceProvider Companion = new InstanceProvider();
    private AccessTier tier = AccessTier.FREE;
    private static final RestrictionManager INSTANCE = new RestrictionManager();
    private String storedRewardDate;
    private boolean initialized;

    public static final RestrictionManager getInstance() {
        return INSTANCE;
    }

    private RestrictionManager() {
    }
    private final String getStoredRewardDate() {
        return Prefs.getString("restriction_reward_date", (String)null);
    }

    private final void setStoredRewardDate(String date) {
        // The field is written but reads always go back to Prefs.
        storedRewardDate = date;
        Prefs.putString("restriction_reward_date", date);
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        AccessTier result;
        try {
            // Only the exact string "true" selects BILLING. Any other text, or an exception such
            // as a missing resource, leaves FREE, so init never picks REWARD.
            result = Intrinsics.areEqual(context.getString(R.string.project_tier_isbilling), "true")
                    ? AccessTier.BILLING
                    : AccessTier.FREE;
        } catch (Exception e) {
            result = AccessTier.FREE;
        }
        tier = result;
        initialized = true;
    }

    public final boolean isRestricted() {
        switch (tier) {
            case FREE:
                return false;
            case REWARD:
                return !isRewardActive();
            case BILLING:
                // Either an active subscription or a reward granted today lifts the restriction.
                return !(SubscriptionManager.INSTANCE.getUnlimitedAccess() || isRewardActive());
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private final boolean isRewardActive() {
        // The reward lasts only for the calendar day it was granted: the stored yyyyMMdd date must
        // equal today's, so it lapses at midnight, and a date that was never set (null) never
        // matches.
        return Intrinsics.areEqual(this.getStoredRewardDate(), AppUtils.INSTANCE.formatCurrentDate("yyyyMMdd"));
    }

    public final void grantReward() {
        this.setStoredRewardDate(AppUtils.INSTANCE.formatCurrentDate("yyyyMMdd"));
    }

    public final RestrictionManager.AccessTier getTier() {
        if (!initialized) {
            throw new IllegalStateException("restriction manager not inited yet".toString());
        } else {
            return this.tier;
        }
    }

    public static final class InstanceProvider {
        private InstanceProvider(){}

        public final RestrictionManager getManager() {
            return RestrictionManager.getInstance();
        }

        public final RestrictionManager instance() {
            return this.getManager();
        }

    }

    public enum AccessTier {
        FREE,
        REWARD,
        BILLING;

        private AccessTier() {
        }
    }

}
