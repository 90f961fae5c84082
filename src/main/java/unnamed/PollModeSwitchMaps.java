/*
 * Two identical HandType tables give DOMINANT case 1 and PASSIVE case 2; any constant not listed
 * keeps the default 0.
 */
package unnamed;

public final class PollModeSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[HandType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[HandType.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$0[HandType.PASSIVE.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[HandType.values().length];
        $EnumSwitchMapping$1[HandType.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$1[HandType.PASSIVE.ordinal()] = 2;
    }
}
