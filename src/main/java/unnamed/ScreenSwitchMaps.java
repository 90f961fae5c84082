/*
 * Holds nine lookup tables that turn enum ordinals into switch case numbers. Each array is as long
 * as its enum, and any constant not set stays 0, the no-case value. Tables 0 to 2, 6 and 7 cover
 * HandType, with DOMINANT as 1 and PASSIVE as 2. Tables 3 to 5 cover ScanFragment.ScanMode, with
 * PHOTO as 1 and DIY as 2. Table 8 covers DiyCanvas.Mode.
 */
package unnamed;

import com.mivelor.zodiac.view.activity.palm.canvas.DiyCanvas;
import com.mivelor.zodiac.view.activity.palm.fragment.ScanFragment;

public final class ScreenSwitchMaps {
    /**
     * The first HandType table; tables 1, 2, 6 and 7 repeat the same two entries.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[HandType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;
    public static final int[] $EnumSwitchMapping$7;
    public static final int[] $EnumSwitchMapping$8;

    static {
        $EnumSwitchMapping$0[HandType.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$0[HandType.PASSIVE.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[HandType.values().length];
        $EnumSwitchMapping$1[HandType.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$1[HandType.PASSIVE.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[HandType.values().length];
        $EnumSwitchMapping$2[HandType.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$2[HandType.PASSIVE.ordinal()] = 2;
        // Sized by the ScanMode enum, so any constant other than PHOTO or DIY maps to 0.
        $EnumSwitchMapping$3 = new int[ScanFragment.ScanMode.values().length];
        $EnumSwitchMapping$3[ScanFragment.ScanMode.PHOTO.ordinal()] = 1;
        $EnumSwitchMapping$3[ScanFragment.ScanMode.DIY.ordinal()] = 2;
        // Tables 4 and 5 repeat table 3's PHOTO and DIY entries exactly.
        $EnumSwitchMapping$4 = new int[ScanFragment.ScanMode.values().length];
        $EnumSwitchMapping$4[ScanFragment.ScanMode.PHOTO.ordinal()] = 1;
        $EnumSwitchMapping$4[ScanFragment.ScanMode.DIY.ordinal()] = 2;
        $EnumSwitchMapping$5 = new int[ScanFragment.ScanMode.values().length];
        $EnumSwitchMapping$5[ScanFragment.ScanMode.PHOTO.ordinal()] = 1;
        $EnumSwitchMapping$5[ScanFragment.ScanMode.DIY.ordinal()] = 2;
        // Tables 6 and 7 return to HandType with the same mapping as tables 0 to 2.
        $EnumSwitchMapping$6 = new int[HandType.values().length];
        $EnumSwitchMapping$6[HandType.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$6[HandType.PASSIVE.ordinal()] = 2;
        $EnumSwitchMapping$7 = new int[HandType.values().length];
        $EnumSwitchMapping$7[HandType.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$7[HandType.PASSIVE.ordinal()] = 2;
        // Mode table: ERASE is case 1, PAINT case 2; other tools fall to the default branch.
        $EnumSwitchMapping$8 = new int[DiyCanvas.Mode.values().length];
        $EnumSwitchMapping$8[DiyCanvas.Mode.ERASE.ordinal()] = 1;
        $EnumSwitchMapping$8[DiyCanvas.Mode.PAINT.ordinal()] = 2;
    }
}
