package unnamed;

public final class MedalTierSwitchMaps {
    /**
     * GOLD, SILVER and COPPER map to 1, 2 and 3; both tables are identical but serve separate
     * switches.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[MedalTier.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[MedalTier.GOLD.ordinal()] = 1;
        $EnumSwitchMapping$0[MedalTier.SILVER.ordinal()] = 2;
        $EnumSwitchMapping$0[MedalTier.COPPER.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[MedalTier.values().length];
        $EnumSwitchMapping$1[MedalTier.GOLD.ordinal()] = 1;
        $EnumSwitchMapping$1[MedalTier.SILVER.ordinal()] = 2;
        $EnumSwitchMapping$1[MedalTier.COPPER.ordinal()] = 3;
    }
}
