/*
 * Turns SwipeGestureListener.Side ordinals into case numbers: UP 1, DOWN 2, LEFT 3 and RIGHT 4.
 * Any constant not set stays 0.
 */
package unnamed;

public final class SwipeDirectionSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[SwipeGestureListener.Side.values().length];

    static {
        $EnumSwitchMapping$0[SwipeGestureListener.Side.UP.ordinal()] = 1;
        $EnumSwitchMapping$0[SwipeGestureListener.Side.DOWN.ordinal()] = 2;
        $EnumSwitchMapping$0[SwipeGestureListener.Side.LEFT.ordinal()] = 3;
        $EnumSwitchMapping$0[SwipeGestureListener.Side.RIGHT.ordinal()] = 4;
    }
}
