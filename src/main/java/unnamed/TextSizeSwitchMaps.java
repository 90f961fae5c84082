/*
 * Three tables, each a separate array sized from FontSize, give NORMAL, LARGE and XLARGE cases 1,
 * 2 and 3. They hold the same numbers yet are distinct arrays, so one can change without touching
 * the others; any other FontSize constant reads 0 and matches no case.
 */
package unnamed;

// Ordinal lookup tables used by switches over FontSize.
public final class TextSizeSwitchMaps {

   public static final int[] $EnumSwitchMapping$0 = new int[FontSize.values().length];
   public static final int[] $EnumSwitchMapping$1;
   public static final int[] $EnumSwitchMapping$2;


   static {
      $EnumSwitchMapping$0[FontSize.NORMAL.ordinal()] = 1;
      $EnumSwitchMapping$0[FontSize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$0[FontSize.XLARGE.ordinal()] = 3;
      $EnumSwitchMapping$1 = new int[FontSize.values().length];
      $EnumSwitchMapping$1[FontSize.NORMAL.ordinal()] = 1;
      $EnumSwitchMapping$1[FontSize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$1[FontSize.XLARGE.ordinal()] = 3;
      $EnumSwitchMapping$2 = new int[FontSize.values().length];
      $EnumSwitchMapping$2[FontSize.NORMAL.ordinal()] = 1;
      $EnumSwitchMapping$2[FontSize.LARGE.ordinal()] = 2;
      $EnumSwitchMapping$2[FontSize.XLARGE.ordinal()] = 3;
   }
}
