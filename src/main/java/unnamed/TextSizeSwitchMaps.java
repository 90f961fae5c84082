package unnamed;

// Ordinal lookup tables used by switches over TextSize.
public final class TextSizeSwitchMaps {

   public static final int[] $EnumSwitchMapping$0 = new int[TextSize.values().length];
   public static final int[] $EnumSwitchMapping$1;
   public static final int[] $EnumSwitchMapping$2;


   static {
      $EnumSwitchMapping$0[TextSize.NORMAL.ordinal()] = 1;
      $EnumSwitchMapping$0[TextSize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$0[TextSize.XLARGE.ordinal()] = 3;
      $EnumSwitchMapping$1 = new int[TextSize.values().length];
      $EnumSwitchMapping$1[TextSize.NORMAL.ordinal()] = 1;
      $EnumSwitchMapping$1[TextSize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$1[TextSize.XLARGE.ordinal()] = 3;
      $EnumSwitchMapping$2 = new int[TextSize.values().length];
      $EnumSwitchMapping$2[TextSize.NORMAL.ordinal()] = 1;
      $EnumSwitchMapping$2[TextSize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$2[TextSize.XLARGE.ordinal()] = 3;
   }
}
