package unnamed;

/**
 * Maps each HandType ordinal to a switch case number, 0 meaning no case.
 */
public final class PollModeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[HandType.values().length];

    static {
        $EnumSwitchMapping$0[HandType.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$0[HandType.PASSIVE.ordinal()] = 2;
    }
}
