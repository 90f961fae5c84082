package unnamed;

/**
 * UP is case 1, DOWN case 2, LEFT 3, RIGHT 4, used by the swipe handler's switch.
 */
public final class SwipeDirectionSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[SwipeListener.Direction.values().length];

    static {
        $EnumSwitchMapping$0[SwipeListener.Direction.UP.ordinal()] = 1;
        $EnumSwitchMapping$0[SwipeListener.Direction.DOWN.ordinal()] = 2;
        $EnumSwitchMapping$0[SwipeListener.Direction.LEFT.ordinal()] = 3;
        $EnumSwitchMapping$0[SwipeListener.Direction.RIGHT.ordinal()] = 4;
    }
}
