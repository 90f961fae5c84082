/*
 * Two identical tables map CoinType ordinals to case numbers: GOLD 1, SILVER 2 and COPPER 3. Each
 * array is as long as the enum, so any other constant stays 0.
 */
package unnamed;

public final class MedalTierSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[CoinType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[CoinType.GOLD.ordinal()] = 1;
        $EnumSwitchMapping$0[CoinType.SILVER.ordinal()] = 2;
        $EnumSwitchMapping$0[CoinType.COPPER.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[CoinType.values().length];
        $EnumSwitchMapping$1[CoinType.GOLD.ordinal()] = 1;
        $EnumSwitchMapping$1[CoinType.SILVER.ordinal()] = 2;
        $EnumSwitchMapping$1[CoinType.COPPER.ordinal()] = 3;
    }
}
