/*
 * Four lookup tables turn the ordinals of WishEntranceAnimator's SlideDirection and SlideKind
 * enums into case numbers. Each array is as long as its enum, so any constant not listed stays 0,
 * the no-case value.
 */
package unnamed;

public final class EntrancePageSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[WishEntranceAnimator.SlideDirection.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        // Tables 0, 1 and 3 are identical: UP maps to 1 and DOWN to 2.
        $EnumSwitchMapping$0[WishEntranceAnimator.SlideDirection.UP.ordinal()] = 1;
        $EnumSwitchMapping$0[WishEntranceAnimator.SlideDirection.DOWN.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[WishEntranceAnimator.SlideDirection.values().length];
        $EnumSwitchMapping$1[WishEntranceAnimator.SlideDirection.UP.ordinal()] = 1;
        $EnumSwitchMapping$1[WishEntranceAnimator.SlideDirection.DOWN.ordinal()] = 2;
        // The only SlideKind table: IN maps to 1 and OUT to 2.
        $EnumSwitchMapping$2 = new int[WishEntranceAnimator.SlideKind.values().length];
        $EnumSwitchMapping$2[WishEntranceAnimator.SlideKind.IN.ordinal()] = 1;
        $EnumSwitchMapping$2[WishEntranceAnimator.SlideKind.OUT.ordinal()] = 2;
        $EnumSwitchMapping$3 = new int[WishEntranceAnimator.SlideDirection.values().length];
        $EnumSwitchMapping$3[WishEntranceAnimator.SlideDirection.UP.ordinal()] = 1;
        $EnumSwitchMapping$3[WishEntranceAnimator.SlideDirection.DOWN.ordinal()] = 2;
    }
}
