/*
 * Table 0 numbers GOLD, SILVER, COPPER and MINE as cases 1 to 4; table 1 gives only MINE case 1,
 * so the other three tiers read 0 and match no case.
 */
package unnamed;

// Ordinal lookup tables used by switches over MineTier.
public final class MineTierSwitchMaps {

   public static final int[] $EnumSwitchMapping$0 = new int[MineTier.values().length];
   public static final int[] $EnumSwitchMapping$1;


   static {
      $EnumSwitchMapping$0[MineTier.GOLD.ordinal()] = 1;
      $EnumSwitchMapping$0[MineTier.SILVER.ordinal()] = 2;
      $EnumSwitchMapping$0[MineTier.COPPER.ordinal()] = 3;
      $EnumSwitchMapping$0[MineTier.MINE.ordinal()] = 4;
      $EnumSwitchMapping$1 = new int[MineTier.values().length];
      $EnumSwitchMapping$1[MineTier.MINE.ordinal()] = 1;
   }
}
