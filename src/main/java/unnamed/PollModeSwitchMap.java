package unnamed;

/**
 * Maps each Hand ordinal to a switch case number, 0 meaning no case.
 */
public final class PollModeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[Hand.values().length];

    static {
        $EnumSwitchMapping$0[Hand.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$0[Hand.PASSIVE.ordinal()] = 2;
    }
}
