package unnamed;

import com.mivelor.zodiac.view.activity.palm.canvas.DiyCanvas;
import com.mivelor.zodiac.view.activity.palm.fragment.ScanFragment;

public final class ScreenSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[Hand.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;
    public static final int[] $EnumSwitchMapping$7;
    public static final int[] $EnumSwitchMapping$8;

    static {
        // Each table backs one switch statement elsewhere, keyed by enum ordinal.
        $EnumSwitchMapping$0[Hand.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$0[Hand.PASSIVE.ordinal()] = 2;
        // Tables with identical contents are still kept apart, one per switch site.
        $EnumSwitchMapping$1 = new int[Hand.values().length];
        $EnumSwitchMapping$1[Hand.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$1[Hand.PASSIVE.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[Hand.values().length];
        $EnumSwitchMapping$2[Hand.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$2[Hand.PASSIVE.ordinal()] = 2;
        // Sized by the Source enum, so any constant other than PHOTO or DIY maps to 0.
        $EnumSwitchMapping$3 = new int[ScanFragment.Source.values().length];
        $EnumSwitchMapping$3[ScanFragment.Source.PHOTO.ordinal()] = 1;
        $EnumSwitchMapping$3[ScanFragment.Source.DIY.ordinal()] = 2;
        $EnumSwitchMapping$4 = new int[ScanFragment.Source.values().length];
        $EnumSwitchMapping$4[ScanFragment.Source.PHOTO.ordinal()] = 1;
        $EnumSwitchMapping$4[ScanFragment.Source.DIY.ordinal()] = 2;
        $EnumSwitchMapping$5 = new int[ScanFragment.Source.values().length];
        $EnumSwitchMapping$5[ScanFragment.Source.PHOTO.ordinal()] = 1;
        $EnumSwitchMapping$5[ScanFragment.Source.DIY.ordinal()] = 2;
        $EnumSwitchMapping$6 = new int[Hand.values().length];
        $EnumSwitchMapping$6[Hand.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$6[Hand.PASSIVE.ordinal()] = 2;
        $EnumSwitchMapping$7 = new int[Hand.values().length];
        $EnumSwitchMapping$7[Hand.DOMINANT.ordinal()] = 1;
        $EnumSwitchMapping$7[Hand.PASSIVE.ordinal()] = 2;
        // Tool table: ERASE is case 1, PAINT case 2; other tools fall to the default branch.
        $EnumSwitchMapping$8 = new int[DiyCanvas.Tool.values().length];
        $EnumSwitchMapping$8[DiyCanvas.Tool.ERASE.ordinal()] = 1;
        $EnumSwitchMapping$8[DiyCanvas.Tool.PAINT.ordinal()] = 2;
    }
}
