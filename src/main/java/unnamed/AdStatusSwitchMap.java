/*
 * Lookup table from PurchaseState ordinals to case numbers 1 to 8, in order from NOT_STARTED to
 * ACKNOWLEDGED. The array is as long as the enum, and any constant not set here stays 0.
 */
package unnamed;

public final class AdStatusSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[PurchaseState.values().length];

    static {
        $EnumSwitchMapping$0[PurchaseState.NOT_STARTED.ordinal()] = 1;
        $EnumSwitchMapping$0[PurchaseState.STARTED.ordinal()] = 2;
        $EnumSwitchMapping$0[PurchaseState.LOADING_REWARD_AD.ordinal()] = 3;
        $EnumSwitchMapping$0[PurchaseState.PENDING.ordinal()] = 4;
        $EnumSwitchMapping$0[PurchaseState.FAILED.ordinal()] = 5;
        $EnumSwitchMapping$0[PurchaseState.PAID.ordinal()] = 6;
        $EnumSwitchMapping$0[PurchaseState.VERIFIED.ordinal()] = 7;
        $EnumSwitchMapping$0[PurchaseState.ACKNOWLEDGED.ordinal()] = 8;
    }
}
